/*
 * Keeps a table of AppRecord objects, keyed by uid and then by package name, and routes resource
 * and lifecycle events to the matching records: sensors, audio, video, camera, flashlight,
 * vibration, GPS, traffic, process start and death, front-app changes, notifications, floating
 * windows and Bluetooth sockets. initEnv wires up the uid observer, broadcast receivers, sensor
 * names, front-app and touch-window listeners, the locked-task settings observer and the
 * notification listener. initAppRecord supplies the PackageManager and seeds the table, so it must
 * run before any lookup that resolves names. All lookups go through the getAppRecord overloads,
 * which map isolated uids to their owning app uid and create records lazily. Each shared structure
 * has its own lock, while the inner per-uid maps are concurrent so callers can iterate them
 * outside the table lock.
 */
package com.android.server.am;

import android.app.ActivityManager;
import android.app.IUidObserver;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseIntArray;

import com.android.server.OnePlusTrafficMonitor;
import com.android.server.OnePlusUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that implements IOpAppRecord. The note* methods that take only a uid fan out to every
 * package record under that uid. Those that take a pid pick the record that owns that process.
 */
public class AppRecordManagerService implements IOpAppRecord {
    public static final String TAG = "AppRecordManager";
    public static final String TAGA = "LORM-AppRecordTransition";
    /**
     * Feature switches are read once, when the class loads, by passing OpFeatures.isSupport a
     * one-element id array.
     */
    public static final boolean IN_USING = OpFeatures.isSupport(new int[]{21});
    private static final boolean OP_FEATURE_APPDIED_STATISTICE = OpFeatures.isSupport(new int[]{244});
    /**
     * Maps a uid to a map from package name to record; several packages can share one uid.
     * Structural changes are made while holding this map's monitor. The inner maps are
     * ConcurrentHashMap, so the per-uid maps that callers get back can be iterated without that
     * monitor.
     */
    private final HashMap<Integer, ConcurrentHashMap<String, AppRecord>> mAppRecordMap =
            new HashMap<>();

    /**
     * Maps a sensor type to its name. It is filled in initEnv from the device sensor list, plus a
     * pseudo entry under -1000.
     */
    private final HashMap<Integer, String> mSensorMap = new HashMap<>();
    /**
     * The high-usage package list from the last noteHighUsedAppChanged call. It is replaced by the
     * caller's list, not copied, and it is diffed against the next list.
     */
    private ArrayList<String> mPrehighResult = new ArrayList<String>();
    private ArrayList<String> mHighWhitelist = new ArrayList<String>();
    /**
     * Maps an isolated uid to the app uid that owns it; guarded by its own monitor. A missing key
     * reads as -1, which all lookups treat as "not isolated".
     */
    private final SparseIntArray mIsolatedUids = new SparseIntArray();

    private static AppRecordManagerService sIntance;
    private Context mContext;
    private PackageManager mPms;
    /**
     * Receives uid state callbacks from ActivityManager once initEnv has registered it.
     */
    private final AppRecordManagerService.UidObserver mUidObserver = new AppRecordManagerService.UidObserver();

    /**
     * Set on the first processStart call so that the SocketTransition singleton is touched only
     * once.
     */
    private boolean mIsInit = false;

    private OMMFrontMonitor mOMMFrontMonitor = new OMMFrontMonitor();
    /**
     * Locked-task entries from the last settings read. This reference is only ever replaced by a
     * new list and never changed in place, so a reader that gets it through getPreUserLockList
     * sees one consistent snapshot.
     */
    private List<String> mPreLockedTasksList = new ArrayList<>();
    private final Object mLockedTasksLock = new Object();
    private OMMNotificationListener mNotificationListenerService;

    private LockedTasksContentObserver mLockedTasksContentObserver;
    private ContentResolver mContentResolver = null;

    private OMMTouchWindowListener mTouchWindowListener = new OMMTouchWindowListener();

    /**
     * Maps an initial pid, as a decimal string, to the non-clearable notification being tracked
     * for it; at most one is tracked per pid.
     */
    private final HashMap<String, StatusBarNotification> mPosted = new HashMap<>();

    private static final String RECENT_TASK_LOCKED_LIST = "com_ixlalor_systemui_recent_task_lockd_list";

    private static final Uri URI_RECENT_TASK_LOCKED_LISTL =
            Settings.System.getUriFor(RECENT_TASK_LOCKED_LIST);

    public static final boolean OP_FEATURE_ORM = OpFeatures.isSupport(new int[]{247});

    /**
     * Lazy creation with a plain null check; no lock is taken here.
     */
    public static AppRecordManagerService getInstance() {
        if (sIntance == null) {
            sIntance = new AppRecordManagerService();
        }
        return sIntance;
    }

    /**
     * Returns -1 when the package manager cannot find the package, because getApplicationInfo
     * turns NameNotFoundException into null.
     */
    public int getUidFromPackageName(String packageName) {
        ApplicationInfo pkg = getApplicationInfo(packageName);
        if (pkg != null) {
            return pkg.uid;
        }
        return -1;
    }

    /**
     * Builds a fresh record from package manager data without storing it in the table; addPackage
     * does the storing. A null package name falls back to the uid as a string, for example
     * "10123".
     */
    public AppRecord createAppRecordFromPMS(String packageName) {
        ApplicationInfo pkg = getApplicationInfo(packageName);
        if (pkg != null) {
            String pkgName = pkg.packageName;
            if (pkgName == null)
                pkgName = String.valueOf(pkg.uid);
            return new AppRecord(pkg.uid, pkgName, pkg.isSystemApp());
        } else {
            return null;
        }
    }

    /**
     * Returns null for types that were never put into mSensorMap. Type -1000 returns the GPS
     * pseudo entry.
     */
    public String getSensorName(int type) {
        return mSensorMap.get(type);
    }

    /**
     * The observer gets the event mask given in which, a cutpoint of -1 and a null calling
     * package. A RemoteException is only logged, so the observer stays unregistered with no other
     * signal.
     */
    private void injectRegisterUidObserver(final IUidObserver imitationObserver, int which) {
        try {
            ActivityManager.getService().registerUidObserver(imitationObserver, which, -1, null);
        } catch (RemoteException shouldntHappen) {
            Slog.e(TAG, "injectRegisterUidObserver e:" + shouldntHappen);
        }
    }

    /**
     * Collects each distinct package name whose record flag shares any bit with the mask. A
     * package installed for two users appears once. The result is null, not an empty list, when
     * the table is empty. For example, mask 4096 returns every package whose record has bit 12
     * set.
     */
    public ArrayList<String> getPackagesUsingFlag(int flag) {
        synchronized (mAppRecordMap) {
            if (mAppRecordMap != null && mAppRecordMap.size() > 0) {
                ArrayList<String> packages = new ArrayList<>();
                for (ConcurrentHashMap<String, AppRecord> items : mAppRecordMap.values()) {
                    for(AppRecord item : items.values()) {
                        if ((item.getFlag() & flag) != 0 && !packages.contains(item.mPackageName)) {
                            packages.add(item.mPackageName);
                        }
                    }
                }
                return packages;
            }
        }
        return null;
    }

    /**
     * Sets mContext first because the register* helpers and the sensor lookup below read it. A
     * null context aborts the whole setup, which leaves receivers, observers and listeners
     * unregistered.
     */
    public void initEnv(Context context) {
        if (context == null) {
            Slog.e(TAG, "Fatal Exception # registerPackageReceiver # mContext=null");
            return;
        }
        mContext = context;

        // Subscribes to process-state, gone, idle and active events. UidObserver forwards them to
        // records and drops isolated uids.
        injectRegisterUidObserver(mUidObserver, ActivityManager.UID_OBSERVER_PROCSTATE
                | ActivityManager.UID_OBSERVER_GONE
                | ActivityManager.UID_OBSERVER_IDLE
                | ActivityManager.UID_OBSERVER_ACTIVE);

        registerPackageReceiver();
        registerGeneralReceiver();
        registerBluetoothReceiver();

        OnePlusUtil.OnePlusTouchWinJudge.getInstance().registerTouchWindowListener(mTouchWindowListener);

        OnePlusTrafficMonitor.getInstance().registerGeneralReceiver(context);

        // Records every sensor the device reports, keyed by type. If two sensors share a type, the
        // later one in the list overwrites the earlier name.
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        final List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (sensorList != null) {
            for (Sensor i : sensorList) {
                mSensorMap.put(i.getType(), i.getName());
            }
        }
        // A pseudo sensor type for GPS, so that getSensorName(-1000) returns "GPS".
        mSensorMap.put(-1000, "GPS");

        // Socket transition setup needs both the build feature and the
        // persist.sys.orm.feature.enable property, which defaults to true. The online config below
        // needs only the feature.
        if (OP_FEATURE_ORM && ORM_FEATURE_ENABLE) {
            SocketTransition.getInstance().initOMMAppRecord(context);
        }

        if(OP_FEATURE_ORM) {
            OpORMOnLineConfig.getInstance().init(mContext);
        }

        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(mOMMFrontMonitor);

        // Front-activity changes go straight to AppRecordListenerManager with no table update
        // here.
        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontActivityListener(
                (String activityName, String packageName, int uid, int pid) -> {
                    AppRecordListenerManager.getInstance().noteFrontActivityChanged(
                            activityName, packageName, uid, pid);
                });

        // The observer must exist before ensureAndUpdateLockedTasksInfoObserver registers it. That
        // call also performs the first read, which fills mPreLockedTasksList before any
        // processStart consults it.
        mLockedTasksContentObserver = new LockedTasksContentObserver(mContext, null);
        ensureAndUpdateLockedTasksInfoObserver();
        registerNotificationListenerService();
    }

    /**
     * Stores the PackageManager that the lookups use, then seeds one record per package. System
     * apps get flag bit 16384. Entries that are null or have no name are logged and skipped. An
     * existing record with the same uid and name is replaced.
     */
    public void initAppRecord (PackageManager pms, List<ApplicationInfo> packages) {
        myLog(DETAIL, " initAppRecord");
        mPms = pms;
        AppRecord ar;
        for (ApplicationInfo item : packages) {
            if (item != null && item.packageName != null) {
                ar = new AppRecord(item.uid, item.packageName, item.isSystemApp());
                if (item.isSystemApp()) {
                    ar.addFlagLocked(16384);
                }
                synchronized (mAppRecordMap){
                    ConcurrentHashMap<String, AppRecord> arMap = mAppRecordMap.get(ar.mUid);
                    if (arMap == null) {
                        arMap = new ConcurrentHashMap<>();
                    }
                    arMap.put(ar.mPackageName, ar);
                    // Putting the bucket back is harmless when it already existed, and it is what
                    // stores a bucket that was just created.
                    mAppRecordMap.put(ar.mUid, arMap);
                }
            } else {
                myLog(DETAIL, "initAppRecord  item info is null!");
            }
        }
    }

    public boolean isSystemApp(String packageName) {
        boolean isSystem = false;
        ApplicationInfo pkg = getApplicationInfo(packageName);
        if (pkg != null) {
            isSystem = pkg.isSystemApp();
        }
        return isSystem;
    }

    /**
     * Only NameNotFoundException is caught. If mPms is still unset because initAppRecord has not
     * run, the failure propagates to the caller.
     */
    private ApplicationInfo getApplicationInfo(String packageName) {
        try {
            return mPms.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A package counts as high-used when it is in either mHighWhitelist or the last list passed to
     * noteHighUsedAppChanged.
     */
    private boolean isHighUsedApp(String packageName) {
        boolean isHighUsedApp = false;
        if (mHighWhitelist != null) {
            isHighUsedApp = mHighWhitelist.contains(packageName);
        }
        if (!isHighUsedApp && mPrehighResult != null) {
            isHighUsedApp = mPrehighResult.contains(packageName);
        }
        return isHighUsedApp;
    }

    @Override
    public void noteStartSensor(int uid, int sensor) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteStartSensor(sensor);
        }
    }

    @Override
    public void noteStopSensor(int uid, int sensor) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteStopSensor(sensor);
        }
    }

    @Override
    public void noteStartAudio(int uid, int pid) {
        AppRecord ar = getAppRecord(uid, pid);
        ar.noteStartAudio(pid);
    }

    @Override
    public void noteStopAudio(int uid, int pid) {
        AppRecord ar = getAppRecord(uid, pid);
        ar.noteStopAudio(pid);
    }

    @Override
    public void noteStartAudio(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteStartAudio();
        }
    }

    @Override
    public void noteStopAudio(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteStopAudio();
        }
    }

    @Override
    public void noteResetAudio() {
        myLog(DETAIL, " noteResetAudio ------------ * ");
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * *
     *                Video state
     */
    @Override
    public void noteStartVideo(int uid, int pid) {
        AppRecord ar = getAppRecord(uid, pid);
        ar.noteStartVideo(pid);
    }

    @Override
    public void noteStopVideo(int uid, int pid) {
        AppRecord ar = getAppRecord(uid, pid);
        ar.noteStopVideo(pid);
    }

    @Override
    public void noteStartVideo(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteStartVideo();
        }
    }

    @Override
    public void noteStopVideo(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteStopVideo();
        }
    }

    @Override
    public void noteResetVideo() {
        myLog(DETAIL, " noteResetVideo ------------ * ");
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * *
     *                Camera state
     */

    @Override
    public void noteStartCamera(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteStartCamera();
        }
    }

    @Override
    public void noteStopCamera(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteStopCamera();
        }
    }

    @Override
    public void noteResetCamera() {
        myLog(DETAIL, " noteResetCamera ------------ * ");
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * *
     *                Flashlight state
     */

    @Override
    public void noteFlashlightOn(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteFlashlightOn();
        }
    }

    @Override
    public void noteFlashlightOff(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteFlashlightOff();
        }
    }

    @Override
    public void noteResetFlashlight() {
        myLog(DETAIL, " noteResetFlashlight ------------ * ");
    }

    @Override
    public void noteVibratorOn(int uid, long durationMillis) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteVibratorOn(durationMillis);
        }
    }

    @Override
    public void noteVibratorOff(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteVibratorOff();
        }
    }

    @Override
    public void noteStartGps(String packageName, String providerName, long intervalMs) {
        AppRecord ar = getAppRecord(packageName);
        ar.noteStartGps(providerName, intervalMs);
    }

    @Override
    public void noteStopGps(String packageName, String providerName) {
        AppRecord ar = getAppRecord(packageName);
        ar.noteStopGps(providerName);
    }

    @Override
    public void notePauseGps(String packageName, String providerName, boolean pause) {
        AppRecord ar = getAppRecord(packageName);
        ar.notePauseGps(providerName, pause);
    }

    @Override
    public void notePSSChanged(int uid, int pid) {
        AppRecord ar = getAppRecord(uid, pid);
        if (ar.getUidState() != 0) {
            ProcRecord pr = ar.getProcRecord(pid);
            if (pr != null) {
                pr.notePSSChanged();
                ar.notePSSChanged(uid, pid);
            }
        }
    }

    @Override
    public void notePredctionAppChanged(String packageName, boolean isPredctionApp) {
        AppRecord ar = getAppRecord(packageName);
        ar.notePredctionAppChanged(packageName, isPredctionApp);
    }

    @Override
    public void noteHighUsedAppChanged(ArrayList<String> highResult, boolean isHighUsedApp){
        boolean debug = false;
        if (highResult == null || highResult.size() == 0) return;
        if (debug) {
            String packageName = highResult.get(0);
            if (isHighUsedApp) {
                boolean hasNew = true;
                for (String pkg : mHighWhitelist) {
                    if (pkg.equals(packageName)) {
                        hasNew = false;
                        break;
                    }
                }

                if (hasNew) {
                    AppRecord ar = getAppRecord(packageName);
                    ar.noteHighUsedAppChanged(packageName, true);
                    mHighWhitelist.add(packageName);
                }
            } else {
                for (String pkg : mHighWhitelist) {
                    if (pkg.equals(packageName)) {
                        AppRecord ar = getAppRecord(packageName);
                        ar.noteHighUsedAppChanged(packageName, false);
                        mHighWhitelist.remove(packageName);
                    }
                }
            }
            AppRecordTransitionUtil.slogger("noteHighUsedAppChanged mHighWhitelist = " + mHighWhitelist);
        } else {
            for (String pkg : highResult) {
                if (mPrehighResult.contains(pkg)) continue;
                AppRecord ar = getAppRecord(pkg);
                ar.noteHighUsedAppChanged(pkg, true);
            }
            for (String pkg : mPrehighResult) {
                if (highResult.contains(pkg)) continue;
                AppRecord ar = getAppRecord(pkg);
                ar.noteHighUsedAppChanged(pkg, false);
            }
            // Keeps the caller's list object itself. Later changes the caller makes to that list
            // will affect the next diff.
            mPrehighResult = highResult;
            AppRecordTransitionUtil.slogger("noteHighUsedAppChanged mPrehighResult = " + mPrehighResult);
        }
    }

    public void noteFreezeStateChange(int uid, boolean isFreeze) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.noteFreezeStateChange(uid, isFreeze);
        }
    }

    public void noteProcessStateChanged(int uid, int pid, String pkg, String procName,
                                        boolean isProcessStart, int killReason, int diedAdj) {
        // Looks the record up by uid and package name, so an unseen pair gets a record that is
        // created and stored.
        AppRecord ar = getAppRecord(uid, pkg);
        ar.noteProcessStateChanged(uid, pid, pkg, procName, isProcessStart, killReason, diedAdj);
    }

    public void noteFrontPackageChanged(String packageName, int uid, int pid,
                                               String lastPackageName, int luid, int lpid) {

        // Both the new front app (true) and the previous front app (false) receive the same
        // arguments, so each record can see the whole transition.
        AppRecord ar = getAppRecord(uid, packageName);
        ar.noteFrontPackageChanged(packageName, uid, pid, lastPackageName, luid, lpid, true);

        AppRecord lar = getAppRecord(luid, lastPackageName);
        lar.noteFrontPackageChanged(packageName, uid, pid, lastPackageName, luid, lpid, false);
    }

    /**
     * Picks the first known uid of the package that belongs to userid, then notifies that uid's
     * record. For example, uid 1010123 maps to user 10, because each user gets a range of 100000
     * uids. Uids below 1000, and a package with no matching uid, are ignored. The initial -1000
     * serves only as a "not found" marker.
     */
    public void noteUserLockAppChanged(String packageName, int userid, boolean isUserLock) {
        ArrayList<String> uidlist = getUidsFromPackageName(packageName);
        int uid = -1000;

        for ( int i = 0; i < uidlist.size(); i ++) {
            int tmpUid = Integer.parseInt(uidlist.get(i));
            int tmpUserid = UserHandle.getUserId(tmpUid);
            if (userid == tmpUserid && tmpUid >= 1000) {
                uid = tmpUid;
                break;
            }
        }

        if (uid >= 1000) {
            AppRecord ar = getAppRecord(uid, packageName);
            ar.noteUserLockAppChanged(packageName, uid, isUserLock);
        }
    }

    public void noteNotificationChanged(String packageName, int uid, int pid,
                                        boolean isNoClear) {
        AppRecord ar = getAppRecord(uid, packageName);
        ar.noteNotificationChanged(packageName, uid, pid, isNoClear);
    }

    public void noteFloatWindowChange(String packageName, int uid, int pid, boolean hasFloatWin) {
        AppRecord ar = getAppRecord(uid, packageName);
        ar.noteFloatWindowChange(packageName, uid, pid, hasFloatWin);
    }

    public void noteBluetoothConnectedChanged(String packageName,
                                                    boolean isConnected) {
        AppRecord ar = getAppRecord(packageName);
        ar.noteBluetoothConnectedChanged(packageName, isConnected);
    }

    /**
     * Holds "uid@pid" strings for processes that opened an RFCOMM socket; guarded by its own
     * monitor. The Bluetooth disconnect handler clears it.
     */
    private List<String> mBluetoothList = new ArrayList<String>();
    /**
     * Only the first call for a given uid and pid pair, such as "10123@4567", marks the record
     * true. Repeat calls are ignored until an ACL disconnect clears the list.
     */
    public void noteRfcommSocketToServiceRecord(int uid, int pid) {
        synchronized (mBluetoothList) {
            String listItem = new StringBuilder().append(uid).append("@").
                    append(pid).toString();
            if (!mBluetoothList.contains(listItem)) {
                mBluetoothList.add(listItem);
                AppRecord ar = getAppRecord(uid, pid);
                ar.noteRfcommSocketToServiceRecord(true);
            }
        }
    }

    @Override
    public void dumpsysOMM(String cmd, PrintWriter pw) {
        AppRecordTransitionUtil.dumpsysOMM(cmd, pw);
    }

    @Override
    public void notePauseGps(int uid, String providerName, boolean pause) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for(AppRecord ar : ars.values()) {
            ar.notePauseGps(providerName, pause);
        }
    }

    @Override
    public void schedulePerformPoll() {
        OnePlusTrafficMonitor.getInstance().schedulePerformPoll();
    }

    @Override
    public void noteStartTraffic(int uid, String pkgName) {
        AppRecord ar = getAppRecord(uid, pkgName);
        ar.noteStartTraffic();
    }

    @Override
    public void noteStopTraffic( int uid, String pkgName) {
        AppRecord ar = getAppRecord(uid, pkgName);
        ar.noteStopTraffic();
    }

    public void noteStartTrafficHigh(int uid, String pkgName) {
        AppRecord ar = getAppRecord(uid, pkgName);
        ar.noteStartTrafficHigh();
    }

    public void noteStopTrafficHigh(int uid, String pkgName) {
        AppRecord ar = getAppRecord(uid, pkgName);
        ar.noteStopTrafficHigh();
    }

    /**
     * Answers from whichever record the iteration yields first; ConcurrentHashMap gives no defined
     * order when a uid has several packages. The result is 20 when there is no record, which
     * normally happens only after getAppRecord has failed with an exception.
     */
    public int getProcState(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for (AppRecord ar : ars.values()) {
            return ar.getProcState();
        }
        return 20;
    }

    /**
     * Same first-record rule as getProcState, with 0 as the no-record default.
     */
    public int getUidState(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for (AppRecord ar : ars.values()) {
            return ar.getUidState();
        }
        return 0;
    }

    /**
     * ORs the flags of every package record under the uid. For example, records with flags 4096
     * and 16384 give 20480.
     */
    public int getHoldingFlag(int uid) {
        int flag = 0;
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for (AppRecord ar : ars.values()) {
            flag |= ar.getFlag();
        }
        return flag;
    }

    /**
     * The no-record default is true.
     */
    public boolean isApp(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for (AppRecord ar : ars.values()) {
            return ar.isApp();
        }
        return true;
    }

    /**
     * Returns "" when there is no record. If the package manager has no name either, the string is
     * the uid itself, because getAppRecord names the record it creates that way.
     */
    public String getPackageNameFromUid(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for (AppRecord ar : ars.values()) {
            return ar.mPackageName;
        }
        return "";
    }

    /**
     * Returns "" when no record under the uid owns this pid. Unlike getAppRecord(uid, pid), it
     * does not fall back to a record it creates.
     */
    public String getPackageName(int uid, int pid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for (AppRecord ar : ars.values()) {
            if (ar.getProcRecord(pid) != null) {
                return ar.mPackageName;
            }
        }
        return "";
    }

    /**
     * getAppRecord(uid) normally returns at least one record, so the fallback after the loop runs
     * only when that lookup failed. The new record it builds is not stored.
     */
    public AppRecord getAppRecordFromUid(int uid) {
        ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
        for (AppRecord ar : ars.values()) {
            return ar;
        }
        return new AppRecord(uid, getPackageNameFromUid(uid));
    }

    /**
     * Returns the app uid that owns an isolated uid, or -1 for a uid that is not isolated or not
     * known.
     */
    public int getOwnerUid(int isolatedUid) {
        synchronized (mIsolatedUids) {
            return mIsolatedUids.get(isolatedUid, -1);
        }
    }

    public boolean isIsolatedUid(int uid){
        synchronized (mIsolatedUids) {
            return mIsolatedUids.get(uid, -1) != -1;
        }
    }

    /**
     * Holds mIsolatedUids and then, inside getAppRecord, takes mAppRecordMap. Every getAppRecord
     * overload calls getOwnerUid before it enters mAppRecordMap, so the two locks are always taken
     * in this order.
     */
    public void addIsolatedUid(int isolatedUid, int appUid) {
        synchronized (mIsolatedUids) {
            myLog(DETAIL, "addIsolatedUid [ " + isolatedUid +", " + appUid + "(appUid)]");
            mIsolatedUids.put(isolatedUid, appUid);
            ConcurrentHashMap<String, AppRecord> ars = getAppRecord(appUid);
            for (AppRecord ar : ars.values()) {
                ar.addIsolatedUid(isolatedUid);
            }
        }
    }

    /**
     * An unknown isolated uid (-1) is logged and otherwise ignored. A known one is removed from
     * the map and from every record of its owner.
     */
    public void removeIsolatedUid(int isolatedUid) {
        synchronized (mIsolatedUids) {
            int appUid = mIsolatedUids.get(isolatedUid, -1);
            myLog(DETAIL, "removeIsolatedUid [ " + isolatedUid +", " + appUid + "(appUid)]");
            if (appUid != -1) {
                mIsolatedUids.delete(isolatedUid);
                ConcurrentHashMap<String, AppRecord> ars = getAppRecord(appUid);
                for (AppRecord ar : ars.values()) {
                    ar.removeIsolatedUid(isolatedUid);
                }
            }
        }
    }


    /**
     * The one-time initialisation runs before the null check, so even a first call with a null app
     * sets mIsInit.
     */
    public void processStart(ProcessRecord app, int pid) {
        if (!mIsInit) {
            if (OP_FEATURE_ORM && ORM_FEATURE_ENABLE) {
                SocketTransition.getInstance();
            }
            mIsInit = true;
        }

        myLog(DETAIL, "processStart [" + pid + "," + app + "]");

        if (app == null) {
            return;
        }

        AppRecord ar = getAppRecord(app.uid, app.info.packageName);
        boolean isUserLock = false;
        boolean isHighUsedApp = false;
        // An empty process list means this is the first process of the app to be seen. Only then
        // are the lock and high-use states worked out and, afterwards, sent to the record.
        HashMap<Integer, ProcRecord> list = ar.getProcRecordList();
        List<String> lockedTasksList = getPreUserLockList();
        if (ar != null && list.size() == 0) {
             for (int j = 0; j < lockedTasksList.size(); j ++) {
                 // The part before "/" is taken as the package and the part after "#" as the user
                 // id. For example, an entry "com.example.a/.Main#0" matches package com.example.a
                 // for user 0.
                 String[] pkgArray = lockedTasksList.get(j).split("/");
                 String[] userArray = lockedTasksList.get(j).split("#");
                 String userid = String.valueOf(UserHandle.getUserId(app.uid));
                 if (app.info.packageName.equals(pkgArray[0])
                         && userid.equals(userArray[1])) {
                     // Flag bit 4096 is set on the record as soon as a matching locked-task entry
                     // is found.
                     ar.addFlagLocked(4096);
                     isUserLock = true;
                     break;
                 }
             }
            isHighUsedApp = isHighUsedApp(app.info.packageName);
        }
        // Runs before the notifications below, so the record already holds the new process when
        // they arrive. The lock notice is sent only for uids of at least 1000.
        ar.processStart(pid, app.processName, app.isolated, app.uid, app.info.packageName);

        if (isUserLock && app.uid >= 1000) {
            ar.noteUserLockAppChanged(app.info.packageName, app.uid, true);
        }

        if (isHighUsedApp) {
            ar.noteHighUsedAppChanged(app.info.packageName, true);
        }
    }

    public void processDie(ProcessRecord app, int pid) {
        myLog(DETAIL, "processDie [" + pid + ", " + app +"]");

        if (app == null) {
            return;
        }

        // The kill reason and the last set adj are read from the process before it is passed on;
        // the pid given to the record comes from app.getPid().
        AppRecord ar = getAppRecord(app.uid, app.info.packageName);
        final int killReason = ProcessRecordExt.of(app).killReason;
        final int setAdj = app.getSetAdj();
        ar.processDie(app.getPid(), killReason, setAdj);
    }

    public void forceStopPackageSmart(String packageName, int userId) {
        AppRecord ar = getAppRecord(packageName);
        if (ar == null) {
            return;
        }
        ar.forceStopPackageSmart(packageName, userId);
    }

    /**
     * Every callback that does work returns early for an isolated uid, one with an owner in
     * mIsolatedUids, so only app uids reach the records. The cached and adj callbacks do nothing.
     */
    final class UidObserver extends IUidObserver.Stub {
        @Override
        public void onUidStateChanged(int uid, int procState, long procStateSeq, int capability)
                throws RemoteException {
            myLog(UIDOBSERVER, "onUidStateChanged: uid=" + uid + " procState=" + procState +
                        " procStateSeq=" + procStateSeq);

            if (getOwnerUid(uid) != -1) {
                return;
            }

            ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
            for (AppRecord ar : ars.values()) {
                ar.uidStateChanged(procState, procStateSeq);
            }
        }

        @Override
        public void onUidCachedChanged(int uid, boolean cached) throws RemoteException {
        }

        @Override
        public void onUidProcAdjChanged(int uid, int adj) {
        }

        @Override
        public void onUidGone(int uid, boolean disabled) throws RemoteException {
            myLog(UIDOBSERVER, "onUidGone: uid=" + uid + " disabled=" + disabled);

            if (getOwnerUid(uid) != -1) {
                return;
            }

            ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
            for (AppRecord ar : ars.values()) {
                ar.onUidGone();
            }
        }

        @Override
        public void onUidActive(int uid) throws RemoteException {
            myLog(UIDOBSERVER, "onUidActive: uid=" + uid);

            if (getOwnerUid(uid) != -1) {
                return;
            }

            ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
            for(AppRecord ar : ars.values()) {
                ar.onUidActive();
            }
        }

        @Override
        public void onUidIdle(int uid, boolean disabled) throws RemoteException {
            if (getOwnerUid(uid) != -1) {
                return;
            }

            myLog(UIDOBSERVER, "onUidIdle: uid=" + uid + " disabled=" + disabled);

            ConcurrentHashMap<String, AppRecord> ars = getAppRecord(uid);
            for(AppRecord ar : ars.values()) {
                ar.onUidIdle();
            }
        }
    }

    /**
     * Returns the per-uid map, creating it when needed. Without a direct bucket, an isolated uid
     * uses its owner's bucket. A new bucket is stored only if the package manager gives a name. A
     * record named after the package, or the uid string when there is no name, is added. On any
     * exception, a new empty map comes back, so callers' loops do nothing.
     */
    ConcurrentHashMap<String, AppRecord> getAppRecord(int uid) {
            try {
                String pkgName = null;
                ConcurrentHashMap<String, AppRecord> arMap = null;
                int ouid = getOwnerUid(uid);
                synchronized (mAppRecordMap){
                    arMap = mAppRecordMap.get(uid);
                    if (arMap == null) {
                        // For an isolated uid whose owner has no bucket yet, the new bucket is
                        // stored under the owner uid. The record placed in it carries the isolated
                        // uid.
                        if (ouid != -1) {
                            pkgName = mPms.getNameForUid(ouid);
                            arMap = mAppRecordMap.get(ouid);
                            if (arMap == null) {
                                arMap = new ConcurrentHashMap<String, AppRecord>();
                                if(pkgName != null) {
                                    mAppRecordMap.put(ouid, arMap);
                                }
                            }
                        } else {
                            pkgName = mPms.getNameForUid(uid);
                            ouid = uid;
                            arMap = new ConcurrentHashMap<String, AppRecord>();
                            if(pkgName != null) {
                                mAppRecordMap.put(ouid, arMap);
                            }
                        }
                        if (pkgName == null)
                            pkgName = String.valueOf(uid);
                        // When the uid already had a bucket, that bucket is returned unchanged and
                        // no record is added.
                        if (arMap.get(pkgName) == null) {
                            arMap.put(pkgName, new AppRecord(uid, pkgName));
                        }
                    }
                    return arMap;
                }
            }  catch (Exception e) {
                Slog.e(TAG,"getAppRecord " + e.getMessage());
            }
        return new ConcurrentHashMap<String, AppRecord>();
    }

    /**
     * A read-only lookup that never creates buckets. It tries the uid itself, then the owning uid
     * of an isolated uid, and returns an empty list when neither has a bucket.
     */
    ArrayList<String> getPackagesFromUid(int uid) {
        final int ouid = getOwnerUid(uid);
        synchronized (mAppRecordMap){
            ConcurrentHashMap<String, AppRecord> arMap = mAppRecordMap.get(uid);
            ArrayList<String> pArrayList = new ArrayList<String>();
            if (arMap != null) {
                for(AppRecord ar : arMap.values()) {
                    pArrayList.add(ar.mPackageName);
                }
            } else {
                if (ouid != -1) {
                    arMap = mAppRecordMap.get(ouid);
                    if (arMap != null) {
                        for(AppRecord ar : arMap.values()) {
                            pArrayList.add(ar.mPackageName);
                        }
                    }
                }
            }
            return pArrayList;
        }
    }

    AppRecord getAppRecord(String pkgName) {
        int uid = getUidFromPackageName(pkgName);
        return getAppRecord(uid, pkgName);
    }

    /**
     * Prefers the record whose process list holds pid. Otherwise the package manager's name for
     * the uid is used; a null name goes down the no-store path of getAppRecord(uid, pkgName).
     */
    AppRecord getAppRecord(int uid, int pid) {
        ConcurrentHashMap<String, AppRecord> arMap = getAppRecord(uid);
        for (AppRecord ar : arMap.values()) {
            if (ar.getProcRecord(pid) != null) {
                return ar;
            }
        }
        return getAppRecord(uid, mPms.getNameForUid(uid));
    }

    /**
     * Finds or creates the record for a uid and package. doNotPut stops new records from being
     * stored when the name had to be resolved here, or when the name is just a uid string such as
     * "10123". When the uid already has a bucket, a missing record is stored whatever doNotPut
     * says. An exception yields a record that is not stored.
     */
    AppRecord getAppRecord(int uid, String pkgName) {
        try {
            ConcurrentHashMap<String, AppRecord> arMap = null;
            int ouid = getOwnerUid(uid);
            AppRecord ar = null;
            boolean doNotPut = false;
            if (pkgName == null) {
                if (ouid == -1) {
                    pkgName = mPms.getNameForUid(uid);
                } else {
                    pkgName = mPms.getNameForUid(ouid);
                }
                if (pkgName == null)
                    pkgName = String.valueOf(uid);
                doNotPut = true;
            } else if (pkgName.equals(String.valueOf(uid)) || pkgName.equals(String.valueOf(ouid))) {
                doNotPut = true;
            }

            synchronized (mAppRecordMap){
                arMap = mAppRecordMap.get(uid);
                if (arMap == null) {
                    // An isolated uid with no bucket of its own resolves through its owner.
                    // Records created on this path carry the owner uid.
                    if (ouid != -1) {
                        arMap = mAppRecordMap.get(ouid);
                        if (arMap != null) {
                            ar = arMap.get(pkgName);
                            if (ar == null) {
                                ar = new AppRecord(ouid, pkgName);
                                if (doNotPut == false) {
                                    arMap.put(pkgName, ar);
                                }
                            }
                        } else {
                            ar = new AppRecord(ouid, pkgName);
                            if (doNotPut == false) {
                                arMap = new ConcurrentHashMap<String, AppRecord>();
                                arMap.put(pkgName, ar);
                                mAppRecordMap.put(ouid, arMap);
                            }
                        }
                    } else {
                        ar = new AppRecord(uid, pkgName);
                        if (doNotPut == false) {
                            arMap = new ConcurrentHashMap<String, AppRecord>();
                            arMap.put(pkgName, ar);
                            mAppRecordMap.put(uid, arMap);
                        }
                    }
                } else {
                    ar = arMap.get(pkgName);
                    if (ar == null) {
                        ar = new AppRecord(uid, pkgName);
                        arMap.put(pkgName, ar);
                    }
                }
                return ar;
            }
        } catch (Exception e) {
            Slog.e(TAG,"getAppRecord " + e.getMessage());
        }
        return new AppRecord(uid, pkgName);
    }

    /**
     * The lock is held only while the reference is returned, so the caller gets the live shared
     * table. Any caller that walks its outer map must synchronize on it.
     */
    public HashMap<Integer, ConcurrentHashMap<String, AppRecord>> getAllAppRecord() {
        synchronized (mAppRecordMap){
            return mAppRecordMap;
        }
    }

    /**
     * Returns the uid of every record with this package name, as decimal strings, one per user
     * install. The list is empty when the package is unknown.
     */
    public ArrayList<String> getUidsFromPackageName(String packageName) {
        ArrayList<String> uidList = new ArrayList<>();
        synchronized (mAppRecordMap){
            for (ConcurrentHashMap<String, AppRecord> items : mAppRecordMap.values()) {
                for(AppRecord item : items.values()) {
                    if (packageName.equals(item.mPackageName)) {
                        uidList.add(String.valueOf(item.mUid));
                    }
                }
            }
        }
        return uidList;
    }

    // ---------------- receiver ------------
    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                Uri uri = intent.getData();
                if (uri == null) {
                    return;
                }
                String pkgName = uri.getSchemeSpecificPart();
                replacePackage(pkgName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                Uri uri = intent.getData();
                if (uri == null) {
                    return;
                }
                String pkgName = uri.getSchemeSpecificPart();
                // The uid comes from EXTRA_UID, with -1 when it is missing, so the removal affects
                // only that uid's bucket.
                removePackage(pkgName, intent.getIntExtra(Intent.EXTRA_UID, -1));
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                Uri uri = intent.getData();
                if (uri == null) {
                    return;
                }
                String pkgName = uri.getSchemeSpecificPart();
                addPackage(pkgName);
            }
        }
    };

    /**
     * Any ACL disconnect, from any device, resets the socket state of every uid@pid in
     * mBluetoothList and empties the list. Connect events are received but not handled.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                synchronized (mBluetoothList) {
                    for (String listItem : mBluetoothList) {
                        String[] array = listItem.split("@");
                        int uid = Integer.parseInt(array[0]);
                        int pid = Integer.parseInt(array[1]);
                        AppRecord ar = getAppRecord(uid, pid);
                        ar.noteRfcommSocketToServiceRecord(false);
                    }
                    mBluetoothList.clear();
                }
            }
        }
    };

    private static int sLogLevel = Build.IS_DEBUGGABLE ? 3 : 4;
    public static void myLog(int level, String msg) {
        if (level < sLogLevel) return;
        Slog.d(TAG, msg);
    }

    private static final String ACTION_TEST = "com.apprecord.action.test";

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, and the filter matches only with this
        // scheme added.
        filter.addDataScheme("package");
        filter.setPriority(1000);
        mContext.registerReceiver(mPackageReceiver, filter);
    }

    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.setPriority(1000);
        mContext.registerReceiver(mBluetoothReceiver, filter);
    }

    /**
     * Builds the record from package manager data and gives system apps flag bit 16384. It then
     * stores the record, replacing any earlier record with the same uid and name.
     */
    private void addPackage(String packageName) {
        AppRecord ar = createAppRecordFromPMS(packageName);
        if (ar == null) {
            myLog(DETAIL, "addPackage error, couldn't create apprecord for " + packageName);
            return;
        }
        if (ar.mIsSystem) {
            ar.addFlagLocked(16384);
        }
        synchronized (mAppRecordMap){
            myLog(DETAIL, "addPackage: " + ar.mUid + ", " + ar.mPackageName);
            ConcurrentHashMap<String, AppRecord> arMap = mAppRecordMap.get(ar.mUid);
            if (arMap == null) {
                arMap = new ConcurrentHashMap<String, AppRecord>();
                mAppRecordMap.put(ar.mUid, arMap);
            }
            arMap.put(ar.mPackageName, ar);
        }
    }

    /**
     * A null name falls back to the uid string, matching how such records are keyed. The uid
     * bucket is dropped once it is empty, so later lookups start fresh.
     */
    private void removePackage(String packageName, int uid) {
        synchronized (mAppRecordMap){
            myLog(DETAIL, "removePackage: " + packageName);
            if (packageName == null)
                packageName = String.valueOf(uid);
            ConcurrentHashMap<String, AppRecord> arMap = mAppRecordMap.get(uid);
            if (arMap != null) {
                arMap.remove(packageName);
                if (arMap.size() == 0) {
                    mAppRecordMap.remove(uid);
                }
            }
        }
    }

    private void replacePackage(String packageName) {
        myLog(DETAIL, "replacePackage: " + packageName);
    }

    /**
     * Logs every record when all is true, otherwise only those whose uid state is not 0.
     */
    private void dump(boolean all) {
        synchronized (mAppRecordMap) {
            if (mAppRecordMap == null || mAppRecordMap.size() <= 0) {
                Slog.d(TAG, " dump # mAppRecordMap size <= 0 , return");
                return;
            }

            Slog.d(TAG, " dump # mAppRecordMap size = " + mAppRecordMap.size());
            for (ConcurrentHashMap<String, AppRecord> items : mAppRecordMap.values()) {
                for (AppRecord item : items.values()) {
                    if (all || item.getUidState() != 0) {
                        Slog.d(TAG, item.toString());
                    }
                }
            }
        }
    }

    /**
     * Prints process records that have a process list, leaving out the "SCREEN OFF" pseudo package
     * and any process SocketTransition reports as persistent. It ends with the number of processes
     * printed.
     */
    void dumpOMMAppRecordInfo(PrintWriter pw) {
        synchronized (mAppRecordMap) {
            if (mAppRecordMap == null || mAppRecordMap.size() <= 0) {
                pw.println(" dump # mAppRecordMap size <= 0 , return");
                return;
            }
            int count = 0;
            pw.println(" dump # mAppRecordMap : " + mAppRecordMap.toString());
            for (ConcurrentHashMap<String, AppRecord> items : mAppRecordMap.values()) {
                for (AppRecord item : items.values()) {
                    if (item.getProcRecordList() == null
                            || item.getProcRecordList().size() == 0){
                        continue;
                    }
                    if ("SCREEN OFF".equals(item.mPackageName)) {
                        continue;
                    }
                    Iterator itr = item.getProcRecordList().entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry<Integer, ProcRecord> entry =
                                (Map.Entry<Integer, ProcRecord>) itr.next();
                        ProcRecord pr = entry.getValue();
                        if (SocketTransition.getInstance().isPersistProcess(item.mUid, pr.mPid)) {
                            continue;
                        }
                        pw.println(pr.toString());
                        count++;
                    }
                }
            }
            pw.println("proc pass to omm size = " + count);
        }
    }

    private void dumpSensor() {
        for (int sensor : mSensorMap.keySet()) {
            Slog.d(TAG, "sensor(" + sensor + ") " + mSensorMap.get(sensor));
        }
    }

    private void dumpIsolated() {
        synchronized (mIsolatedUids) {
            Slog.d(TAG, "isolatedUid size=" + mIsolatedUids.size());
            Slog.d(TAG, "isolatedUid : appUid");
            for (int i = 0; i < mIsolatedUids.size(); i ++) {
                int isolatedUid = mIsolatedUids.keyAt(i);
                Slog.d(TAG, "  " + isolatedUid + "  :  " + mIsolatedUids.get(isolatedUid));
            }
        }
    }

    private void dumpApp(String pkgName) {
        synchronized (mAppRecordMap){
            if (mAppRecordMap == null || mAppRecordMap.size() <= 0) {
                Slog.d(TAG, " dump # mAppRecordMap size <= 0 , return");
                return;
            }
            for (ConcurrentHashMap<String, AppRecord> items : mAppRecordMap.values()) {
                for(AppRecord item : items.values()) {
                    if (pkgName.equals(item.mPackageName)) {
                        Slog.d(TAG, item.toString());
                    }
                }
            }
        }
    }

    private void dumpApp(int uid) {
        synchronized (mAppRecordMap){
            if (mAppRecordMap == null || mAppRecordMap.size() <= 0) {
                Slog.d(TAG, " dump # mAppRecordMap size <= 0 , return");
                return;
            }
            for (ConcurrentHashMap<String, AppRecord> items : mAppRecordMap.values()) {
                for(AppRecord item : items.values()) {
                    if (uid == item.mUid) {
                        Slog.d(TAG, item.toString());
                    }
                }
            }
        }
    }

    private BroadcastReceiver mGeneralReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Slog.d(TAG, "onReceive " + action);
            if (ACTION_TEST.equals(action)) {
                String code = intent.getStringExtra("code");
                if ("dump".equals(code)) {
                    dump(false);
                } else if ("dumpall".equals(code)) {
                    dump(true);
                } else if ("dumpsensor".equals(code)) {
                    dumpSensor();
                } else if ("dumplistener".equals(code)) {
                    AppRecordListenerManager.getInstance().dump();
                } else if ("dumpisolated".equals(code)) {
                    dumpIsolated();
                } else if ("debugall".equals(code)) {
                    AppRecordManagerService.sLogLevel = -1;
                } else if (code != null && code.startsWith("@")) {
                    try {
                        if (code.startsWith("@dump@pkg@")) {
                            String pkg = code.substring("@dump@pkg@".length());
                            dumpApp(pkg + "");
                        } else if (code.startsWith("@dump@uid@")) {
                            dumpApp(Integer.parseInt(code.substring("@dump@uid@".length())));
                        } else if (code.startsWith("@debug@")) {
                            AppRecordManagerService.sLogLevel = Integer.parseInt(code.substring("@debug@".length()));
                        } else if(code.startsWith("@using@")){
                            int flag = 0x1 << Integer.parseInt(code.substring("@using@".length()));
                            ArrayList<String> pkgs = getPackagesUsingFlag(flag);
                            Slog.d(TAG, " using " + AppRecordManager.translateFlag(flag) + "# " + pkgs);
                        }
                    } catch (NumberFormatException e) {
                        Slog.w(TAG, "onReceive invalid code " + code);
                    }
                }
            }
        }
    };

    private void registerGeneralReceiver() {
        if (mContext == null) {
            Slog.e(TAG, "Fatal Exception # registerGeneralReceiver # mContext=null");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(ACTION_TEST);
        // Only senders that hold the DUMP permission can deliver ACTION_TEST, and the receiver is
        // registered at the highest priority.
        mContext.registerReceiver(mGeneralReceiver, filter, android.Manifest.permission.DUMP, null);
    }

    /**
     * Drops the tracked notification for a pid so that a later non-clearable post from that pid
     * counts as new.
     */
    void removePosted(int pid) {
        synchronized (mPosted) {
            final String key = Integer.toString(pid);
            if (mPosted.get(key) != null) {
                mPosted.remove(key);
            }
        }
    }

    int proximitySensor = -1;

    /**
     * The default proximity sensor's handle is looked up once and cached in proximitySensor. Every
     * other type returns -1.
     */
    int getSensorHandle(int type) {
        if (type == Sensor.TYPE_PROXIMITY) {
            if (proximitySensor == -1) {
                SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
                Sensor pSensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                proximitySensor = pSensor.getHandle();
            }
            return proximitySensor;
        }
        return -1;
    }

    /**
     * Registers as a system-side listener for all users, with the component built from the
     * context's package and class names. A RemoteException is logged and leaves notifications
     * untracked.
     */
    private void registerNotificationListenerService() {
        mNotificationListenerService = new OMMNotificationListener();
        try {
            mNotificationListenerService.registerAsSystemService(mContext,
                    new ComponentName(mContext.getPackageName(),
                            mContext.getClass().getCanonicalName()),
                    UserHandle.USER_ALL);
        } catch (RemoteException e) {
            Slog.e(TAG, "Unable to register notification listener", e);
        }
    }

    /**
     * Front-package changes are not applied here; they are handed to OpAppRecordInjector.
     */
    class OMMFrontMonitor implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener{

        @Override
        public void frontPackageChanged(String packageName, int uid, int pid,
                                         String lastPackageName, int luid, int lpid) {
            AppRecordTransitionUtil.slogger("frontPackageChanged");

            OpAppRecordInjector.noteFrontPackageChanged(packageName, uid, pid,
                    lastPackageName, luid, lpid);
        }
    }

    private class LockedTasksContentObserver extends ContentObserver {
        public LockedTasksContentObserver(Context context, Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            updateLockedTaskInfoLocked();
        }
    }

    /**
     * The null check on mContentResolver makes this a one-time registration. It is observed for
     * all users, and the first read happens right away.
     */
    void ensureAndUpdateLockedTasksInfoObserver() {
        if (mContentResolver == null) {
            mContentResolver = mContext.getContentResolver();
            mContentResolver.registerContentObserver(URI_RECENT_TASK_LOCKED_LISTL, false,
                    mLockedTasksContentObserver, UserHandle.USER_ALL);
            updateLockedTaskInfoLocked();
        }
    }

    /**
     * Compares the current locked-task entries with the previous ones by package plus user id. New
     * pairs are reported as locked, pairs that disappeared as unlocked, and pairs on both lists
     * get no call. The current list then becomes the previous one. Everything runs under
     * mLockedTasksLock.
     */
    private void updateLockedTaskInfoLocked() {
        synchronized (mLockedTasksLock) {
            List<String> lockedTasksList = getCurUserLockList();
            for (int i = 0; i < lockedTasksList.size(); i++) {
                String[] pkgArray = lockedTasksList.get(i).split("/");
                String[] userArray = lockedTasksList.get(i).split("#");
                int j;
                for (j = 0; j < mPreLockedTasksList.size(); j ++) {
                    String[] pkgArrayB = mPreLockedTasksList.get(j).split("/");
                    String[] userArrayB = mPreLockedTasksList.get(j).split("#");
                    if ((pkgArrayB[0].equals(pkgArray[0]) && userArrayB[1].equals(userArray[1]))) {
                        break;
                    }
                }
                if (j == mPreLockedTasksList.size()) {
                    AppRecordTransitionUtil.slogger("noteUserLockAppChanged true pkg = " +
                            pkgArray[0]);
                    OpAppRecordInjector.noteUserLockAppChanged(pkgArray[0],
                            Integer.parseInt(userArray[1]), true);
                }
            }

            /* notify unlocked packages */
            for (int i = 0; i < mPreLockedTasksList.size(); i++) {
                String[] pkgArray = mPreLockedTasksList.get(i).split("/");
                String[] userArray = mPreLockedTasksList.get(i).split("#");
                int j;
                for (j = 0; j < lockedTasksList.size(); j ++) {
                    String[] pkgArrayB = lockedTasksList.get(j).split("/");
                    String[] userArrayB = lockedTasksList.get(j).split("#");
                    if ((pkgArrayB[0].equals(pkgArray[0]) && userArrayB[1].equals(userArray[1]))) {
                        break;
                    }
                }
                if (j == lockedTasksList.size()) {
                    AppRecordTransitionUtil.slogger("noteUserLockAppChanged false pkg = " +
                            pkgArray[0]);
                    OpAppRecordInjector.noteUserLockAppChanged(pkgArray[0],
                            Integer.parseInt(userArray[1]), false);
                }
            }

            /* Update lockedTasksList with current locked tasks info */
            mPreLockedTasksList = lockedTasksList;
        }
    }

    /**
     * Reads the setting for the current user only. A missing or empty value gives an empty list,
     * and all earlier entries are then reported as unlocked.
     */
    List<String> getCurUserLockList() {
        String lockedStr = Settings.System.getStringForUser(mContext.getContentResolver(),
                RECENT_TASK_LOCKED_LIST, UserHandle.USER_CURRENT);
        List<String> lockedTasksList = new ArrayList<>();
        lockedTasksList = parseLockedStr(lockedStr);
        return lockedTasksList;
    }

    List<String> getPreUserLockList() {
        synchronized (mLockedTasksLock) {
            return mPreLockedTasksList;
        }
    }

    /**
     * Splits the stored string on "}" and strips "{" from each piece. For example,
     * "{a/x#0}{b/y#10}" becomes ["a/x#0", "b/y#10"]. A parsing exception is logged and the entries
     * collected so far are returned.
     */
    private List<String> parseLockedStr(String lockedStr) {
        List<String> list = new ArrayList<>();
        if (lockedStr != null && lockedStr.length() != 0) {
            try {
                String[] keys = lockedStr.split("\\}");
                if(keys != null && keys.length > 0) {
                    for (int i = 0; i < keys.length; i++) {
                        list.add(keys[i].replace("{",""));
                    }
                }
            } catch (Exception e) {
                Slog.e(TAG, "Exception while parsing recent task locked info", e.fillInStackTrace());
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * Floating-window changes are only logged here and passed on through OpAppRecordInjector.
     */
    class OMMTouchWindowListener implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowListener{
        @Override
        public void touchWindowChanged(int uid, int pid, String pkgName, boolean showing) {
            AppRecordTransitionUtil.slogger("touchWindowChanged uid = " +
                    uid + " pid = " + pid + " pkgName = " + pkgName + " showing=" + showing);
            OpAppRecordInjector.noteFloatWindowChange(pkgName, uid, pid, showing);
        }
    }

    /**
     * Tracks at most one non-clearable notification per initial pid. A post is reported only when
     * it starts tracking for a pid (true) or when it replaces the tracked id with a clearable
     * version (false). A non-clearable removal for a tracked pid is reported as false without
     * checking the id.
     */
    class OMMNotificationListener extends NotificationListenerService{
        @Override
        public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
            boolean isNoClear = false;
            StatusBarNotification tmpsbn;
            synchronized (mPosted) {
                if (sbn == null) {
                    return;
                }
                final String strPid = Integer.toString(sbn.getInitialPid());
                final Notification nty = sbn.getNotification();
                isNoClear = isNoClear(nty);
                tmpsbn = mPosted.get(strPid);
                // A second non-clearable post from the same pid, even with another id, changes
                // nothing, because one entry is already tracked for that pid.
                if (tmpsbn == null && isNoClear) {
                    mPosted.put(strPid, sbn);
                } else if(tmpsbn != null && (tmpsbn.getId() == sbn.getId())  && !isNoClear(sbn.getNotification())) {
                    mPosted.remove(strPid);
                }
            }
            // The report is made outside the mPosted lock, using tmpsbn and isNoClear captured
            // inside it.
            if (tmpsbn == null && isNoClear == true) {
                OpAppRecordInjector.noteNotificationChanged(sbn.getPackageName(), sbn.getUid(),
                        sbn.getInitialPid(), true);
                AppRecordTransitionUtil.slogger("onNotificationPosted isNoClear " + isNoClear +
                        " pkg = " + sbn.getPackageName() + " pid = " + sbn.getInitialPid());
            } else if (tmpsbn != null && (tmpsbn.getId() == sbn.getId())
                    && !isNoClear(sbn.getNotification())) {
                OpAppRecordInjector.noteNotificationChanged(sbn.getPackageName(), sbn.getUid(),
                        sbn.getInitialPid(), false);
                AppRecordTransitionUtil.slogger("onNotificationPosted isNoClear " + isNoClear +
                        " pkg = " + sbn.getPackageName() + " pid = " + sbn.getInitialPid());
            }
        }

        @Override
        public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
            if (sbn == null) {
                return;
            }

            final Notification nty = sbn.getNotification();
            boolean isNoClear = isNoClear(nty);

            synchronized (mPosted) {
                AppRecordTransitionUtil.slogger("onNotificationRemoved isNoClear" + isNoClear);
                // Clearable removals are ignored. A non-clearable removal for a pid with no
                // tracked entry returns before any report.
                if (isNoClear) {
                    final String strPid = Integer.toString(sbn.getInitialPid());
                    StatusBarNotification tmpsbn;
                    tmpsbn = mPosted.get(strPid);
                    if (tmpsbn == null) {
                        return;
                    }
                    mPosted.remove(strPid);
                }
            }
            if (isNoClear) {
                OpAppRecordInjector.noteNotificationChanged(sbn.getPackageName(), sbn.getUid(),
                        sbn.getInitialPid(), false);
            }

            AppRecordTransitionUtil.slogger("onNotificationRemoved");
        }
    }

    /**
     * Foreground-service notifications count as non-clearable, as do those with FLAG_NO_CLEAR.
     */
    private boolean isNoClear(Notification nty) {
        return ((nty.flags & Notification.FLAG_NO_CLEAR) != 0 ||
                (nty.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
    }

    /**
     * Read once when the class loads; the system property defaults to true.
     */
    public static final boolean ORM_FEATURE_ENABLE = SystemProperties.getBoolean("persist.sys.orm.feature.enable", true);
    /**
     * Log levels for myLog. A message prints only when its level is at least sLogLevel.
     */
    public static final int UIDOBSERVER = 0;
    public static final int DETAIL = 1;
    public static final int MEDIUM = 2;
    public static final int ONEPLUS = 3;
}
