/*
 * Tracks the runtime state of one app uid: its live processes keyed by pid, its isolated uids, its
 * uid and process state, and a bitmask of current uses such as audio, video, camera, GPS, sensors,
 * Bluetooth, traffic, notifications and floating windows. Callers report events through the
 * process and note methods. Each method updates counters or flag bits under the instance monitor
 * and then passes the change to AppRecordListenerManager, often after the lock is released.
 * Counted uses (GPS, Bluetooth, sensors) only flip their bit and notify on the first start and the
 * last stop. Nested locks are taken as this first, then mProcRecordList or mIsolatedUids; resetAll
 * clears the counters and flags when the uid goes away or its tracked processes are gone.
 */
package com.android.server.am;

import android.hardware.Sensor;
import android.os.UserHandle;
import android.util.Slog;

import com.android.server.OnePlusTrafficMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Instances are reached from several threads. Mutable scalar fields are written under the instance
 * monitor, and methods whose names end in Locked expect the caller to already hold it.
 */
class AppRecord {
    private static final String TAG = "AppRecord";
    /**
     * A notification reported with this pid sets the uid-level bit directly and skips the
     * per-process counters, because no process record matches it.
     */
    private static final int SPECIAL_TREAT_FOR_NOTIFICATION = -9999;
    final int mUid;
    final String mPackageName;
    final boolean mIsSystem;

    /**
     * Live process records keyed by pid, guarded by their own monitor. processStart adds entries
     * and processDie removes them.
     */
    private final HashMap<Integer, ProcRecord> mProcRecordList = new HashMap<Integer, ProcRecord>();

    /* isolated uids of this app */
    private final HashSet<Integer> mIsolatedUids = new HashSet<Integer>();

    /* ------ status ----- */
    // Program Status
    private int mProcState = 20;
    /**
     * Stored together with mProcState by uidStateChanged and reset to 0 by resetAll; in the code
     * shown it is only read by toString.
     */
    private long mProcStateSeq;

    // Usage Status
    private final HashMap<Integer, Integer> mActiveSensor = new HashMap<Integer, Integer>();
    /**
     * Number of outstanding GPS starts. Bit 64 of mFlag stays set while this is positive, unless a
     * pause has cleared it.
     */
    private int mGpsListeners = 0;
    /**
     * 0 after onUidGone, 1 after onUidActive, 2 after onUidIdle; the sensor notifications depend
     * on it.
     */
    private int mState = 0;
    /**
     * Bitmask of current uses, one bit per kind of event. It changes only through addFlagLocked,
     * removeFlagLocked and resetAll.
     */
    private int mFlag = 0;
    private int mShowing = 0;

    /* pids using video and audio */
    private ArrayList<String> mVideoUser = new ArrayList<String>();
    /**
     * Like mVideoUser, it holds pids as decimal strings; a pid appears at most once because the
     * start methods return early on duplicates.
     */
    private ArrayList<String> mAudioUser = new ArrayList<String>();
    /**
     * Shared by noteBluetoothConnectedChanged and noteRfcommSocketToServiceRecord, so connections
     * from either source add to one count behind bit 131072.
     */
    private int mBluetoothCount = 0;
    /**
     * Set when the first non-persistent process of a system app starts, so bit 16384 is added
     * once; processDie clears it once no process records remain.
     */
    private boolean mhasNote = false;

    /**
     * Delegates with isSystem false, so isApp then depends only on the uid.
     */
    public AppRecord(int uid, String packageName) {
        this(uid, packageName, false);
    }

    /**
     * isSystem is fixed for the record's lifetime and only affects isApp and toString.
     */
    public AppRecord(int uid, String packageName, boolean isSystem) {
        mUid = uid;
        mPackageName = packageName;
        mIsSystem = isSystem;
    }

    /**
     * When a process of this app starts.
     *
     * @param pid         the process's pid
     * @param processName the process's name
     * @param isolated    whether the process is an isolated process.
     * @param isolatedUid the uid of the process.
     * @param packageName the package the process belongs to
     */
    public void processStart(final int pid, final String processName, final boolean isolated, final int isolatedUid, final String packageName) {
        // Takes this before mProcRecordList, the same order used by processDie and toString, so
        // these paths cannot deadlock against each other.
        synchronized (this) {
        synchronized (mProcRecordList) {
            // A pid that is already recorded is only logged. The existing record is kept and
            // listeners get no start event.
            if (mProcRecordList.get(Integer.valueOf(pid)) != null) {
                myLog(3, "error when processStart  [" + isolatedUid + "," + pid + "," + processName + "," + isolated + "] " + AppRecord.this.toString());
            } else {
                ProcRecord newProcRecord = null;
                // Persistence is looked up by process name and the uid passed in, and it is stored
                // in the new record.
                boolean mIsPersistProcess = SocketTransition.getInstance().isPersistProcessFromAMS(processName, isolatedUid);
                if (isolated) {
                    // An isolated process record gets the isolated uid and bit 1073741824 on its
                    // own flags; the app-level mFlag is not changed here.
                    newProcRecord = new ProcRecord(isolatedUid, pid, processName, packageName, mIsPersistProcess, AppRecord.this);
                    newProcRecord.addFlagLocked(1073741824);
                } else {
                    newProcRecord = new ProcRecord(pid, processName, packageName, mIsPersistProcess, AppRecord.this);
                }
                mProcRecordList.put(pid, newProcRecord);
                // Listeners get the start with kill reason 0 and adj -999, since neither applies
                // to a starting process.
                AppRecordListenerManager.getInstance().noteProcessStateChanged(
                        mUid, pid, packageName, processName, true, 0, -999);
                // Runs at most once per lifetime of mhasNote, for system apps only and never for a
                // persistent process. A later non-persistent process can still pass this test if
                // the first one was persistent.
                if (!mhasNote && !mIsPersistProcess && AppRecordManagerService.getInstance().isSystemApp(packageName)) {
                    addFlagLocked(16384);
                    if (AppRecordManagerService.OP_FEATURE_ORM && AppRecordManagerService.ORM_FEATURE_ENABLE) {
                        // Only runs when both feature switches on AppRecordManagerService are on.
                        SocketTransition.createAppStateBM(mUid, packageName);
                    }
                    mhasNote = true;
                }
            }
        }
        }
    }

    /**
     * Stops tracking pid, tells listeners it died and, when no processes remain, clears
     * per-package state; the caller must not hold this record's lock for a reset to work as
     * described below.
     */
    public void processDie(final int pid, int killReason, int diedAdj) {
        boolean isNeeReset = false;
        synchronized (this) {
        synchronized (mProcRecordList) {
            // For an unknown pid, listeners still hear of the death, with this record's package
            // and a null process name.
            if (mProcRecordList.get(pid) == null) {
                myLog(3, "error when processDie  [" + pid + "] " + AppRecord.this.toString());
                AppRecordListenerManager.getInstance().noteProcessStateChanged(
                        mUid, pid, mPackageName, null, false, killReason, diedAdj);
            } else {
                // Process and package names come from the record before it is removed, so a
                // process of another package sharing the uid is reported under its own package.
                AppRecordListenerManager.getInstance().noteProcessStateChanged(
                        mUid, pid, mProcRecordList.get(pid).mPackageName, mProcRecordList.get(pid).mProcName, false, killReason, diedAdj);
                if (AppRecordManagerService.OP_FEATURE_ORM && AppRecordManagerService.ORM_FEATURE_ENABLE) {
                    SocketTransition.getInstance().removeProc(mUid, pid);
                }
                // The record's showing count is reset before the record leaves the map, because
                // getProcRecord no longer finds it afterwards.
                getProcRecord(pid).resetShowingCount();
                mProcRecordList.remove(Integer.valueOf(pid));
                AppRecordManagerService.getInstance().removePosted(pid);
                // Only an app that went through the mhasNote branch in processStart is reset; for
                // other apps the flags and counters survive until onUidGone.
                if (mhasNote && mProcRecordList.size() == 0) {
                    mhasNote = false;
                    mProcRecordList.clear();
                    isNeeReset = true;
                }

                // With no processes left, the package@user key is dropped. For uid 1010123 the
                // user id is 1010123 / 100000 = 10, so the key is "pkg@10".
                if (mProcRecordList.size() == 0) {
                    int currentUserId = UserHandle.getUserId(mUid);
                    String pkgUserId = mPackageName + "@" + currentUserId;
                    ActivityManagerServiceInjector.removeTskPkg(pkgUserId);
                }
            }
        }
        }
        // resetAll runs after both monitors are released and takes this again by itself.
        if (isNeeReset) {
            resetAll();
        }
    }

    /**
     * Does nothing when no process of this app is alive; otherwise it records the kill under the
     * key pkgName@userId, built from the arguments and not from this record.
     */
    public void forceStopPackageSmart(final String pkgName, final int userId) {
        if (mProcRecordList.size() == 0) {
            return;
        }
        ActivityManagerServiceInjector.recordProcesskillbyRMTsk(pkgName + "@" + userId);
    }

    public boolean isApp() {
        // True only for a record not marked system whose uid falls in the application uid range
        // that UserHandle.isApp checks.
        return (!mIsSystem) && UserHandle.isApp(mUid);
    }

    public final int getProcState() {
        synchronized (this) {
            return mProcState;
        }
    }

    public final int getUidState() {
        synchronized (this) {
            return mState;
        }
    }

    /**
     * The set has its own monitor, so isolated uids can change without taking this record's lock.
     */
    public void addIsolatedUid(int isolatedUid) {
        synchronized (mIsolatedUids) {
            mIsolatedUids.add(isolatedUid);
        }
    }

    public void removeIsolatedUid(int isolatedUid) {
        synchronized (mIsolatedUids) {
            mIsolatedUids.remove(isolatedUid);
        }
    }

    /**
     * Sets state 0, clears every counter and flag through resetAll, stops traffic tracking for the
     * uid, and tells listeners. All of this happens while holding this.
     */
    public void onUidGone() {
        synchronized (this) {
            mState = 0;
            resetAll();
            OnePlusTrafficMonitor.getInstance().removeTrackUid(mUid);
            AppRecordListenerManager.getInstance().noteUidStateChanged(mUid, mState);
        }
    }

    /**
     * If sensors are held (bit 1), becoming active announces sensor use again, because
     * triggerFirstRegisterSensorLocked only announces it while the state is 1.
     */
    public void onUidActive() {
        synchronized (this) {
            mState = 1;
            if ((mFlag & 1) != 0) {
                notifyUsingSensor(true);
            }
            AppRecordListenerManager.getInstance().noteUidStateChanged(mUid, mState);
        }

    }

    /**
     * Going idle with sensors held reports sensor use as stopped, even though the sensor counts in
     * mActiveSensor stay as they are.
     */
    public void onUidIdle() {
        synchronized (this) {
            mState = 2;
            if ((mFlag & 1) != 0) {
                notifyUsingSensor(false);
            }
            AppRecordListenerManager.getInstance().noteUidStateChanged(mUid, mState);
        }
    }

    /**
     * Values are stored under the lock, but listeners are told after it is released, so a listener
     * may already see a newer state.
     */
    public void uidStateChanged(int procState, long procStateSeq) {
        synchronized (this) {
            mProcState = procState;
            mProcStateSeq = procStateSeq;
        }
        AppRecordListenerManager.getInstance().noteProcStateChanged(mUid, procState);
    }

    /**
     * Per-pid audio start. A repeat start for the same pid returns early, so the bit and the
     * listener event happen once per pid until noteStopAudio(pid).
     */
    public void noteStartAudio(int pid) {
        synchronized (this) {
            String strPid = String.valueOf(pid);
            if (mAudioUser.contains(strPid))
                return;
            // If the pid has no process record, the pid is still added to mAudioUser so a later
            // stop matches it, but no process flag is set and no listener hears of it.
            ProcRecord pr = getProcRecord(pid);
            if (pr != null) {
                pr.addFlagLocked(2);
                AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.AUDIO_PID, mUid, pid, true);
            }

            mAudioUser.add(strPid);
            myLog(1, "noteStartVideo: uid=" + mUid + " pid = " + pid + " pkg=" + mPackageName + " num=" + mAudioUser.size());
        }
    }

    /**
     * A stop without a matching start is ignored, so a stray stop cannot clear bit 2 on the
     * process record.
     */
    public void noteStopAudio(int pid) {
        synchronized (this) {
            String strPid = String.valueOf(pid);
            if (!mAudioUser.contains(strPid)) {
                // no matched start record, ignore
                return;
            }
            ProcRecord pr = getProcRecord(pid);
            if (pr != null) {
                pr.removeFlagLocked(2);
                AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.AUDIO_PID, mUid, pid, false);
            }
            mAudioUser.remove(strPid);
            myLog(1, "noteStopAudio: uid=" + mUid + " pid = " + pid + " pkg=" + mPackageName + " num=" + mAudioUser.size());
        }
    }

    /**
     * The uid-level audio bit is not counted. Two overlapping starts followed by one stop leave
     * bit 2 cleared, and every call notifies listeners.
     */
    public void noteStartAudio() {
        myLog(1, "noteStartAudio: uid=" + mUid + " pkg=" + mPackageName);
        synchronized (this) {
            addFlagLocked(2);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.AUDIO, mUid, true);
    }

    public void noteStopAudio() {
        myLog(1, "noteStopAudio: uid=" + mUid + " pkg=" + mPackageName);
        synchronized (this) {
            removeFlagLocked(2);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.AUDIO, mUid, false);
    }

    public void noteStartVideo() {
        myLog(1, "noteStartVideo: uid=" + mUid + " pkg=" + mPackageName);
        synchronized (this) {
            addFlagLocked(4);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.VIDEO, mUid, true);
    }

    public void noteStopVideo() {
        myLog(1, "noteStartVideo: uid=" + mUid + " pkg=" + mPackageName);
        synchronized (this) {
            removeFlagLocked(4);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.VIDEO, mUid, false);
    }

    /**
     * Only logs; no flag, counter or listener is touched.
     */
    public void noteResetAudio() {
        myLog(1, "noteResetAudio: uid=" + mUid + " pkg=" + mPackageName);
    }

    /**
     * Same per-pid scheme as noteStartAudio(int), using bit 4 on the process record and the
     * VIDEO_PID listener type.
     */
    public void noteStartVideo(int pid) {
        synchronized (this) {
            String strPid = String.valueOf(pid);
            if (mVideoUser.contains(strPid))
                return;

            ProcRecord pr = getProcRecord(pid);
            if (pr != null) {
                pr.addFlagLocked(4);
                AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.VIDEO_PID, mUid, pid, true);
            }

            mVideoUser.add(strPid);
            myLog(1, "noteStartVideo: uid=" + mUid + " pkg=" + mPackageName + " num=" + mVideoUser.size());
        }
    }

    /**
     * Removes the pid from mVideoUser even when its process record is gone, so the list cannot
     * keep pids that can no longer be stopped.
     */
    public void noteStopVideo(int pid) {
        synchronized (this) {
            String strPid = String.valueOf(pid);
            if (!mVideoUser.contains(strPid)) {
                // no matched start record, ignore
                return;
            }
            ProcRecord pr = getProcRecord(pid);
            if (pr != null) {
                pr.removeFlagLocked(4);
                AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.VIDEO_PID, mUid, pid, false);
            }
            mVideoUser.remove(strPid);
            myLog(1, "noteStopVideo: uid=" + mUid + " pkg=" + mPackageName + " num=" + mVideoUser.size());
        }
    }

    public void noteResetVideo() {
        myLog(1, "noteResetVideo: uid=" + mUid + " pkg=" + mPackageName);
    }

    /**
     * Camera use is not counted. Each start sets bit 8 and each stop clears it, and both always
     * notify.
     */
    public void noteStartCamera() {
        myLog(1, "noteStartCamera: uid=" + mUid + " pkg=" + mPackageName);
        synchronized (this) {
            addFlagLocked(8);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.CAMERA, mUid, true);
    }

    public void noteStopCamera() {
        myLog(1, "noteStopCamera: uid=" + mUid + " pkg=" + mPackageName);
        synchronized (this) {
            removeFlagLocked(8);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.CAMERA, mUid, false);
    }

    public void noteResetCamera() {
        myLog(1, "noteResetCamera: uid=" + mUid + " pkg=" + mPackageName);
    }

    /**
     * Flashlight use is not counted either; bit 16 follows the latest on or off call.
     */
    public void noteFlashlightOn() {
        myLog(1, "noteFlashlightOn: uid=" + mUid + " pkg=" + mPackageName);
        synchronized (this) {
            addFlagLocked(16);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.FLASHLIGHT, mUid, true);
    }

    public void noteFlashlightOff() {
        myLog(1, "noteFlashlightOff: uid=" + mUid + " pkg=" + mPackageName);
        synchronized (this) {
            removeFlagLocked(16);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.FLASHLIGHT, mUid, false);
    }

    public void noteResetFlashlight() {
        myLog(1, "noteResetFlashlight: uid=" + mUid + " pkg=" + mPackageName);
    }

    /**
     * The duration is only logged. Bit 32 stays set until noteVibratorOff, however long the
     * duration is.
     */
    public void noteVibratorOn(long duration) {
        myLog(1, "noteVibratorOn: uid=" + mUid + " pkg=" + mPackageName + " duration=" + duration);
        synchronized (this) {
            addFlagLocked(32);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.VIBRATOR, mUid, true);
    }

    public void noteVibratorOff() {
        myLog(1, "noteVibratorOff: uid=" + mUid + " pkg=" + mPackageName);
        synchronized (this) {
            removeFlagLocked(32);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.VIBRATOR, mUid, false);
    }

    /**
     * Counted start. With two starts the count reaches 2: only the first sets bit 64 and notifies
     * listeners; the second logs and returns.
     */
    public void noteStartGps(String providerName, long interval) {
        synchronized (this) {
            mGpsListeners++;
            myLog(1, "noteStartGps: uid=" + mUid + " pkg=" + mPackageName
                    + " providerName=" + providerName
                    + " num=" + mGpsListeners);
            if (mGpsListeners > 1) {
                return;
            }
            addFlagLocked(64);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.GPS, mUid, mPackageName, true);
    }

    /**
     * Counted stop. With the count at 2, the first stop leaves 1 and returns; the second reaches
     * 0, clears bit 64 and notifies.
     */
    public void noteStopGps(String providerName) {
        synchronized (this) {
            mGpsListeners--;
            myLog(1, "noteStopGps: uid=" + mUid + " pkg=" + mPackageName
                    + " providerName=" + providerName
                    + " num=" + mGpsListeners);
            if (mGpsListeners > 0) {
                return;
            } else {
                // A stop with no matching start would take the count to -1. It is clamped back to
                // 0, but the bit is still cleared and listeners are still notified.
                mGpsListeners = 0;
            }
            removeFlagLocked(64);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.GPS, mUid, mPackageName, false);
    }

    /**
     * Pausing toggles bit 64 without changing mGpsListeners, so a later resume can set the bit
     * again. Calls are ignored while no GPS start is outstanding.
     */
    public void notePauseGps(String providerName, boolean pause) {
        synchronized (this) {
            if (mGpsListeners <= 0) {
                return;
            }

            myLog(1, "notePauseGps: uid=" + mUid + " pkg=" + mPackageName
                    + " providerName=" + providerName
                    + " pause=" + pause
                    + " num=" + mGpsListeners);

            if (pause) {
                removeFlagLocked(64);
            } else {
                addFlagLocked(64);
            }
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.GPS, mUid, mPackageName, !pause);
    }

    /**
     * Counts registrations per sensor handle. The first registration of a handle stores 1, and
     * each later one adds 1.
     */
    public void noteStartSensor(int sensor) {
        myLog(1, "noteStartSensor: uid=" + mUid + ", pkg=" + mPackageName + ", sensor=" + sensor + " :" + AppRecordManager.getSensorName(sensor));
        synchronized (this) {
            Integer boxed = mActiveSensor.get(Integer.valueOf(sensor));
            if (boxed == null) {
                boxed = Integer.valueOf(1);
                mActiveSensor.put(Integer.valueOf(sensor), boxed);
            } else {
                boxed = Integer.valueOf(boxed.intValue() + 1);
                mActiveSensor.put(Integer.valueOf(sensor), boxed);
            }
            // Passes the count after the change, so sensorListenerChangedLocked can spot first
            // registrations and last releases.
            sensorListenerChangedLocked(sensor, boxed.intValue(), true);
        }
    }

    /**
     * Decrements the count for the handle and removes the entry once it reaches 0. A stop for an
     * unknown handle is logged and changes nothing.
     */
    public void noteStopSensor(int sensor) {
        myLog(1, "noteStopSensor: uid=" + mUid + ", pkg=" + mPackageName + ", sensor=" + sensor + " :" + AppRecordManager.getSensorName(sensor));

        synchronized (this) {
            Integer boxed = mActiveSensor.get(Integer.valueOf(sensor));
            if (boxed == null) {
                myLog(1, "noteStopSensor (" + sensor + ") " + AppRecordManager.getSensorName(sensor) + " which not exist in [" + mUid + ", " + mPackageName + "]");
                return;
            } else if (boxed.intValue() > 1) {
                boxed = Integer.valueOf(boxed.intValue() - 1);
                mActiveSensor.put(Integer.valueOf(sensor), boxed);
            } else if (boxed.intValue() == 1) {
                boxed = Integer.valueOf(0);
                mActiveSensor.remove(Integer.valueOf(sensor));
            } else { // <= 0
                Slog.e(TAG, "unregisterSensorListener error...");
                boxed = Integer.valueOf(0);
            }

            // For a handle dropping from 1, this call gets count 0 and an already shrunken map,
            // which is what the release triggers test for.
            sensorListenerChangedLocked(sensor, boxed.intValue(), false);
        }
    }

    /**
     * Counted like GPS: only the first connection sets bit 131072 and only the last release clears
     * it. Listeners get the packageName argument, not mPackageName.
     */
    public void noteBluetoothConnectedChanged(String packageName, boolean using) {
        synchronized (this) {
            myLog(1, "noteBluetoothConnectedChanged: uid=" + mUid + ", pkg=" + packageName
                    + " using= " + using + " mBluetoothCount = " + mBluetoothCount);
            if (using) {
                mBluetoothCount++;
                if (mBluetoothCount > 1) {
                    return;
                }
                addFlagLocked(131072);
            } else {
                mBluetoothCount--;
                if (mBluetoothCount < 1) {
                    mBluetoothCount = 0;
                } else {
                    return;
                }
                removeFlagLocked(131072);
            }
        }
        AppRecordListenerManager.getInstance().noteBluetoothConnectedChanged(packageName, using);
    }

    /**
     * Shares mBluetoothCount and bit 131072 with noteBluetoothConnectedChanged. For example, one
     * Bluetooth connection plus one socket gives 2, and only the second release clears the bit.
     */
    public void noteRfcommSocketToServiceRecord(boolean connected) {
        synchronized (this) {
            myLog(1, "noteRfcommSocketToServiceRecord: uid=" + mUid + ", pkg=" + mPackageName
                    + " using= " + connected + " mBluetoothCount = " + mBluetoothCount);
            if (connected) {
                mBluetoothCount++;
                if (mBluetoothCount > 1) {
                    return;
                }
                addFlagLocked(131072);
            } else {
                mBluetoothCount--;
                if (mBluetoothCount < 1) {
                    mBluetoothCount = 0;
                } else {
                    return;
                }
                removeFlagLocked(131072);
            }
        }
        AppRecordListenerManager.getInstance().noteBluetoothConnectedChanged(mPackageName, connected);
    }

    // lock it before using
    private void sensorListenerChangedLocked(int sensor, int num, boolean start) {
        // Sensor use as a whole starts only when this handle was just added and is the only entry.
        // If handles A then B register, only A's start triggers; the release trigger fires only
        // when the map becomes empty.
        if (start && num == 1 && mActiveSensor.size() == 1) {
            triggerFirstRegisterSensorLocked();
        } else if (!start && num == 0 && mActiveSensor.size() == 0) {
            triggerNotInterestedInAnySensorLocked();
        }

        // A handle of -1 means no proximity sensor handle was found, and then proximity tracking
        // is skipped entirely.
        int pSensorHandle = AppRecordManagerService.getInstance().getSensorHandle(Sensor.TYPE_PROXIMITY);
        myLog(1, "sensorListenerChangedLocked: sensor=" + sensor + ", times=" + num + ", register=" + start + ", activeSensor=" + mActiveSensor.size() + " pSensorHandle:" + pSensorHandle);
        if (pSensorHandle != -1) {
            // Proximity tracking follows only the proximity handle's own count, going from 0 to 1
            // or from 1 to 0, whatever other sensors are held.
            if (start && sensor == pSensorHandle && num == 1) {
                triggerFirstRegisterPSensorLocked();
            } else if (!start && sensor == pSensorHandle && num == 0) {
                triggerNotInterestedPSensorLocked();
            }
        }
    }

    // lock it before using
    private void triggerFirstRegisterPSensorLocked() {
        // Bit 1048576 marks a held proximity sensor, and listeners get the PSENSOR event.
        myLog(1, "triggerFirstRegisterPSensorLocked: " + mUid + ", " + mPackageName);
        addFlagLocked(1048576);
        notifyRegPSensor(true);
    }

    // lock it before using
    private void triggerNotInterestedPSensorLocked() {
        // Clears the proximity bit and tells listeners it was released.
        myLog(1, "triggerNotInterestedPSensorLocked: " + mUid + ", " + mPackageName);
        removeFlagLocked(1048576);
        notifyRegPSensor(false);
    }

    // lock it before using
    private void triggerFirstRegisterSensorLocked() {
        // Bit 1 is set whatever the uid state, but sensor use is only announced while the uid is
        // active; onUidActive announces it later otherwise.
        myLog(1, "triggerFirstRegisterSensorLocked: " + mUid + ", " + mPackageName);
        addFlagLocked(1);
        if (mState == 1) {
            notifyUsingSensor(true);
        }
    }

    // lock it before using
    private void triggerNotInterestedInAnySensorLocked() {
        myLog(1, "triggerNotInterestedInAnySensorLocked: " + mUid + ", " + mPackageName);
        removeFlagLocked(1);
        // The release is announced in any uid state, so listeners always hear when no sensor is
        // held.
        notifyUsingSensor(false);
    }

    /**
     * Bit 256 follows the latest value passed in, and listeners get the packageName argument.
     */
    public void notePredctionAppChanged(String packageName, boolean isPredctionApp) {
        myLog(1, "notePredctionAppChanged: uid = " + mUid + ", isPredctionApp = " + isPredctionApp);
        synchronized (this) {
            if (isPredctionApp) {
                addFlagLocked(256);
            } else {
                removeFlagLocked(256);
            }

        }
        AppRecordListenerManager.getInstance().notePredctionAppChanged(packageName, isPredctionApp);
    }

    /**
     * Bit 512 follows isHighUsedApp, with the same pattern as the prediction flag.
     */
    public void noteHighUsedAppChanged(final String pkg, boolean isHighUsedApp) {
        myLog(1, "noteHighUsedAppChanged: uid = " + mUid + ", isHighUsedApp = " + isHighUsedApp + ", packagename = " + pkg);
        synchronized (this) {
            if (isHighUsedApp) {
                addFlagLocked(512);
            } else {
                removeFlagLocked(512);
            }
        }
        AppRecordListenerManager.getInstance().noteHighUsedAppChanged(pkg, isHighUsedApp);
    }

    /**
     * The uid argument is only passed to listeners; the log and bit 1024 relate to this record.
     */
    public void noteFreezeStateChange(int uid, boolean isFreeze) {
        myLog(1, "noteFreezeStateChange: uid = " + mUid + ", isFreeze: " + isFreeze);
        synchronized (this) {
            if (isFreeze) {
                addFlagLocked(1024);
            } else {
                removeFlagLocked(1024);
            }
        }
        AppRecordListenerManager.getInstance().noteFreezeStateChange(uid, isFreeze);
    }

    public void noteProcessStateChanged(int uid, int pid, String packageName, String processName, boolean isStart, int killReason, int adj) {
        myLog(1, "noteProcessStateChanged: uid = " + mUid + "packageName " + packageName + ", isProcessStart: " + isStart);
        AppRecordListenerManager.getInstance().noteProcessStateChanged(uid, pid, packageName, processName, isStart, killReason, adj);
    }

    /**
     * Bit 2048 follows isFrontApp, but listeners are only told when the app leaves the front, with
     * the previous package details passed along.
     */
    public void noteFrontPackageChanged(String packageName, int uid, int pid, String lastPackageName, int lastUid, int mLastPid, boolean isFrontApp) {
        myLog(1, "noteFrontPackageChanged  packageName  = " + packageName + ", uid = " + uid + ", pid = " + pid + ", isFrontApp = " + isFrontApp);
        synchronized (this) {
            if (isFrontApp) {
                addFlagLocked(2048);
            } else {
                removeFlagLocked(2048);
            }
        }
        if (!isFrontApp) {
            AppRecordListenerManager.getInstance().noteFrontPackageChanged(packageName, uid, pid, lastPackageName, lastUid, mLastPid);
        }
    }

    /**
     * Bit 4096 follows isUserLock, and every call is passed to listeners.
     */
    public void noteUserLockAppChanged(String packageName, int uid, boolean isUserLock) {
        myLog(1, "noteUserLockAppChanged: packageName = " + packageName + " uid = " + uid + ", isUserLock = " + isUserLock);
        synchronized (this) {
            if (isUserLock) {
                addFlagLocked(4096);
            } else {
                removeFlagLocked(4096);
            }
        }
        AppRecordListenerManager.getInstance().noteUserLockAppChanged(packageName, uid, isUserLock);
    }

    /**
     * Only logs and forwards; this record's state is not touched.
     */
    public void notePSSChanged(int uid, int pid) {
        myLog(1, "notePSSChanged: uid = " + uid + ", pid = " + pid);
        AppRecordListenerManager.getInstance().notePSSChanged(uid, pid);
    }

    /**
     * Keeps a per-process count of no-clear notifications and derives the uid-level bit 8192 from
     * all processes. A pid with no process record is ignored, apart from the special pid.
     */
    void noteNotificationChanged(String packageName, int uid, int pid, boolean isNoClear) {
        synchronized (this) {
            // The special pid sets the uid bit directly and notifies true. The per-process counts
            // are not touched, so a later recount over the processes can clear the bit again.
            if (pid == SPECIAL_TREAT_FOR_NOTIFICATION) {
                addFlagLocked(8192);
                AppRecordListenerManager.getInstance().noteNotificationChanged(packageName, uid, pid, true);
                AppRecordTransitionUtil.slogger("noteNotificationChanged: packageName = " + packageName + ", uid = " + uid + "pid = " + pid + ", isNoClear: " + isNoClear);
                return;
            }
            ProcRecord pr = getProcRecord(pid);
            if (pr == null) {
                return;
            }
            //Proc Level 
            if (isNoClear) {
                // Each no-clear notification adds one. Other reports take one away, but never
                // below 0, so a clearable notification on a count of 0 leaves it at 0.
                pr.addNotifyCount();
            } else {
                if (pr.getNotifyCount() >= 1) {
                    pr.minuesNotifyCount();
                }
            }
            // The process bit mirrors the count. For example, counts 1 → 2 → 1 keep it set, and
            // only dropping to 0 clears it.
            if (pr.getNotifyCount() > 0) {
                pr.addFlagLocked(8192);
            } else {
                pr.removeFlagLocked(8192);
            }
            //UID Level
            if (hasNoClearNotify()) {
                // The uid bit is set while any process record reports a no-clear notification, as
                // checked by hasNoClearNotify.
                addFlagLocked(8192);
            } else {
                removeFlagLocked(8192);
            }
        }
        // Queried again after leaving the monitor, so the value sent can already include changes
        // from another thread.
        AppRecordListenerManager.getInstance().noteNotificationChanged(packageName, uid, pid, hasNoClearNotify());
        AppRecordTransitionUtil.slogger("noteShowStateChanged: packageName = " + packageName + ", uid = " + uid + "pid = " + pid + ", isNoClear: " + isNoClear);
    }

    /**
     * Same counting scheme as noteNotificationChanged, with bit 524288 and the floating-window
     * counts on the process record.
     */
    void noteFloatWindowChange(String packageName, int uid, int pid, boolean hasFloatwin) {
        synchronized (this) {
            ProcRecord pr = getProcRecord(pid);
            if (pr == null) {
                return;
            }
            //Proc Level 
            if (hasFloatwin) {
                pr.addFloatWinCount();
            } else {
                if (pr.getFloatWinCount() >= 1) {
                    pr.minuesFloatWinCount();
                }
            }
            if (pr.getFloatWinCount() > 0) {
                pr.addFlagLocked(524288);
            } else {
                pr.removeFlagLocked(524288);
            }
            //UID Level
            if (this.hasFloatwin()) {
                addFlagLocked(524288);
            } else {
                removeFlagLocked(524288);
            }
        }
        AppRecordListenerManager.getInstance().noteFloatWindowChange(packageName, uid, pid, hasFloatwin());
        AppRecordTransitionUtil.slogger("noteFloatWindowChange: packageName = " + packageName + ", uid = " + uid + "pid = " + pid + ", hasFloatwin: " + hasFloatwin);
    }

    /**
     * Bit 262144 is set and listeners are told on every call; nothing is counted.
     */
    public void noteStartTrafficHigh() {
        myLog(3, "noteStartTrafficHigh: " + mUid + " " + mPackageName);
        synchronized (this) {
            addFlagLocked(262144);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.TRAFFICHIGH, mUid, mPackageName, true);
    }

    public void noteStopTrafficHigh() {
        myLog(3, "noteStopTrafficHigh: " + mUid + " " + mPackageName);
        synchronized (this) {
            removeFlagLocked(262144);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.TRAFFICHIGH, mUid, mPackageName, false);
    }

    /**
     * Bit 128 follows the latest start or stop call, with a TRAFFIC event on each call.
     */
    public void noteStartTraffic() {
        myLog(3, "noteStartTraffic: " + mUid + " " + mPackageName);
        synchronized (this) {
            addFlagLocked(128);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.TRAFFIC, mUid, mPackageName, true);
    }

    public void noteStopTraffic() {
        myLog(3, "noteStopTraffic: " + mUid + " " + mPackageName);
        synchronized (this) {
            removeFlagLocked(128);
        }
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.TRAFFIC, mUid, mPackageName, false);
    }

    /**
     * Called while holding this; it takes no lock of its own.
     */
    private void notifyUsingSensor(boolean using) {
        myLog(1, "notifyUsingSensor: " + mUid + ", " + using);
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.SENSOR, mUid, using);
    }

    /**
     * Notifies listeners that the proximity sensor was registered or released.
     *
     * @param reg whether the proximity sensor is registered
     */
    private void notifyRegPSensor(boolean reg) {
        // Like notifyUsingSensor, it only logs and forwards, and callers hold the record's
        // monitor.
        myLog(1, "notifyRegPSensor: " + mUid + ", " + reg);
        AppRecordListenerManager.getInstance().notifyListenerChanged(AppRecordManager.ListenerType.PSENSOR, mUid, reg);
    }

    // lock it before using
    void addFlagLocked(int flag) {
        // Bits combine by OR: with 2 and then 8 added, mFlag is 10, and removing 2 leaves 8. Bits
        // set elsewhere are unaffected.
        mFlag |= flag;
    }

    // lock it before using
    void removeFlagLocked(int flag) {
        mFlag &= (~flag);
    }

    /**
     * Returns the bitmask that AppRecordManager.translateFlag renders in toString.
     */
    public final int getFlag() {
        return mFlag;
    }

    /**
     * Clears flags, counters, sensor counts, isolated uids and the audio and video pid lists, and
     * restores the initial process state. mState, mhasNote and the process map are left unchanged.
     */
    private void resetAll() {
        synchronized (this) {
            mFlag = 0;
            mGpsListeners = 0;
            mProcState = 20;
            mProcStateSeq = 0;
            mBluetoothCount = 0;
            mActiveSensor.clear();
            synchronized (mIsolatedUids) {
                mIsolatedUids.clear();
            }
            mAudioUser.clear();
            mVideoUser.clear();
        }
    }

    /**
     * The identity fields are read without the lock because they are final; everything else is
     * read under this, with the collection monitors nested inside it.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Uid:").append(mUid).append("| pkg:").append(mPackageName).
                append("| isSystem:").append(mIsSystem);
        synchronized (this) {
            sb.append(" | procState:").append(mProcState).
                    append(" | mProcStateSeq:").append(mProcStateSeq).
                    append("\n\t| state:").append(AppRecordManager.getUidStateString(mState)).
                    append("| USING:").append(AppRecordManager.translateFlag(mFlag));
            synchronized (mIsolatedUids) {
                sb.append("\nIsolatedUids:").append(mIsolatedUids.toString());
            }
            synchronized (mProcRecordList) {
                sb.append("\nmProcRecordList:\n");
                for (int pid : mProcRecordList.keySet()) {
                    sb.append("  ").append(mProcRecordList.get(pid).toString()).append("\n");
                }
            }
            // Sensors are listed only while at least one handle is held, each with its current
            // registration count.
            if (mActiveSensor != null) {
                int sensorsize = mActiveSensor.size();
                if (sensorsize > 0) {
                    sb.append("\n\t| sensor size: ").append(mActiveSensor.size());
                    for (int sensor : mActiveSensor.keySet()) {
                        sb.append("\n\tsensor ").append(AppRecordManager.getSensorName(sensor)).append("(").
                                append(sensor).append(")").append(" :").append(mActiveSensor.get(Integer.valueOf(sensor)));
                    }
                }
            }
        }
        sb.append("\n================================");
        return sb.toString();
    }

    /**
     * All logging goes through AppRecordManagerService.myLog, which receives the level given here.
     */
    private static void myLog(int level, String msg) {
        AppRecordManagerService.myLog(level, msg);
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * The monitor is held only while the reference is returned, so callers iterate the map without
     * it.
     */
    public HashMap<Integer, ProcRecord> getProcRecordList() {
        synchronized (mProcRecordList) {
            return mProcRecordList;
        }
    }

    /**
     * Returns null for an unknown pid; the note methods above check for this before touching a
     * process record.
     */
    public ProcRecord getProcRecord(int pid) {
        synchronized (mProcRecordList) {
            return mProcRecordList.get(Integer.valueOf(pid));
        }
    }

    /**
     * Stops at the first process that has a floating window, and returns false when there are no
     * processes.
     */
    public boolean hasFloatwin() {
        boolean hasFloatwin = false;
        synchronized (mProcRecordList) {
            for (int pid : mProcRecordList.keySet()) {
                if (mProcRecordList.get(pid).hasFloatWin()) {
                    hasFloatwin = true;
                    break;
                }
            }
        }
        return hasFloatwin;
    }

    /**
     * Same scan as hasFloatwin, for no-clear notifications. It takes only mProcRecordList, so it
     * can be called with or without this held.
     */
    public boolean hasNoClearNotify() {
        boolean hasNoClearNotify = false;
        synchronized (mProcRecordList) {
            for (int pid : mProcRecordList.keySet()) {
                if (mProcRecordList.get(pid).hasNoClearNotify()) {
                    hasNoClearNotify = true;
                    break;
                }
            }
        }
        return hasNoClearNotify;
    }
}
