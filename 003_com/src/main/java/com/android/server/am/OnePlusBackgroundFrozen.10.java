package com.android.server.am;
import android.app.usage.IUsageStatsManager;
import android.os.Handler;
import android.os.IDeviceIdleController;
import android.os.Message;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Slog;

import com.android.server.OnePlusUtil;
import com.android.server.OpSmartPowerControl;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

/*
 * Freezes the cgroup of idle background uids and thaws them again on relevant events.
 */
public class OnePlusBackgroundFrozen implements
        OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener, OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    private static boolean sDebugFrozenHistory = SystemProperties.getBoolean("persist.sys.opbf.debug_frozenhistory",false);
    private static boolean sOpenNativeService = SystemProperties.getBoolean("persist.sys.opbf.nativenable",false);
    private static boolean sStatistics = false;
    private static boolean sEnable = SystemProperties.getBoolean("persist.sys.opbf.enable",false);

    private static Handler sGeneralHandler = null;

    private OpSmartPowerControl mOpSmartPowerControl = null;
    private PowerManager.WakeLock mFreezeWakeLock = null;
    private TopHolder mTopHolder = null;
    private IDeviceIdleController mIDeviceIdleController = null;
    private IUsageStatsManager mUsm = null;
    private OPBFNativeService mNativeService = null;

    private HashSet<Integer> mLastImportantListUids = new HashSet<Integer>();
    private HashSet<Integer> mLastDeviceIdleWhiteListUids = new HashSet<Integer>();
    private HashSet<Integer> mLastOptAppListUids = new HashSet<Integer>();
    private HashSet<String> mLastAppStandbyWhiteList = new HashSet<String>();


    private void handleProcessDied(int uid, int pid, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            // The uid is thawed before the pid is dropped, with the pid folded into the cause.
            // Message 11 for the uid is sent only when removePid reports true.
            cache.thawTrigger(addCauseId(reason,pid),false);
            if (cache.removePid(pid,addCauseId(reason,pid))) {
                Message msgRemove = sGeneralHandler.obtainMessage(composeMsg(uid, 11), 0, 0, null);
                sGeneralHandler.sendMessage(msgRemove);
            }
        }
    }

    private void handleUidStateChange(int uid, int procState) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setProcessState(procState);
        }
    }

    private void handleUidGone(int uid) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.thawTrigger("uid gone - " + uid);
            removeSpecificUidCache(uid);
        }
    }

    private void handleUidActive(int uid, boolean active) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setUidActive(active);
        }
    }

    private void handlePowerSaveWhitelistChange() {
        try {
            // If there is no device idle controller, the new set is empty. Every uid in the
            // previous whitelist is then treated as removed.
            int[] mWhiteUid = new int[0];
            if (mIDeviceIdleController != null) {
                mWhiteUid = mIDeviceIdleController.getAppIdUserWhitelist();
            }
            synchronized (mLastDeviceIdleWhiteListUids) {
                HashSet<Integer> newSet = changeIntToHashSet(mWhiteUid);
                // Unchanged sets return early. Otherwise the diff runs against the old set before
                // the set is replaced, so computeUidChange sees both versions.
                if (mLastDeviceIdleWhiteListUids.equals(newSet)) return;
                myLog(4, "handlePowerSaveWhitelistChange newSet:" + newSet + " |oldSet:" + mLastDeviceIdleWhiteListUids);
                computeUidChange(mLastDeviceIdleWhiteListUids, newSet, 2);
                mLastDeviceIdleWhiteListUids.clear();
                mLastDeviceIdleWhiteListUids.addAll(newSet);
            }
        } catch (Exception e) {
            synchronized (mLastDeviceIdleWhiteListUids) {
                mLastDeviceIdleWhiteListUids = null;
            }
            Slog.e("OPBF", "handlePowerSaveWhitelistChange Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void handleImportantUidChange(HashSet<Integer> newSet) {
        synchronized (mLastImportantListUids) {
            myLog(4, "handleImportantUidChange newSet:" + newSet + " |oldSet:" + mLastImportantListUids);
            if (mLastImportantListUids.equals(newSet)) return;
            // Each tracked list passes its own kind code to computeUidChange: 1 here, 2 for the
            // device idle whitelist and 4 for the opt app list.
            computeUidChange(mLastImportantListUids, newSet, 1);
            mLastImportantListUids.clear();
            mLastImportantListUids.addAll(newSet);
        }
    }

    private void handleOptAppListUidChange() {
        HashSet<Integer> newSet = new HashSet<>();
        if (mOpSmartPowerControl != null) {
            // A null controller gives an empty set, so all previously listed uids are reported as
            // removed.
            int[] optApplist = mOpSmartPowerControl.getOptAppIds();
            for (int uid : optApplist) {
                newSet.add(uid);
            }
        }
        synchronized (mLastOptAppListUids) {
            myLog(4, "handleOptAppListUidChange newSet:" + newSet + " |oldSet:" + mLastOptAppListUids);
            if (mLastOptAppListUids.equals(newSet)) return;
            computeUidChange(mLastOptAppListUids, newSet, 4);
            mLastOptAppListUids.clear();
            mLastOptAppListUids.addAll(newSet);
        }
    }

    private void handlePermRequestDec(int uid) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.check("requesting permission dec");
        }
    }

    private void handleTriggerResume(int uid, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.thawTrigger(reason);
        }
    }

    private void handleResumeRelateProcess(int uid, String reason) {
        myLog(4, "handleResumeRelateProcess uid:" + uid + " |reason:" + reason);
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            traceBegin("resumeRelateProcess");
            cache.resumeRelateProcess(reason);
            traceEnd();
        }
    }

    private void handleClientConnectionRemove(int providerUid, int clientUid) {
        // Uids with a UidStateCache take precedence. Core uids go to the system cache, and all
        // other uids are ignored.
        if (isCareUid(clientUid)) {
            UidStateCache cache = getSpecificUidCache(clientUid);
            if (cache != null) {
                cache.notifyStateChange("connection remove", providerUid);
            }
        } else if (UserHandle.isCore(clientUid)) {
            SystemUidStateCache systemCache = getSpecificSystemUidCache(clientUid);
            if (systemCache != null) {
                systemCache.notifyStateChange("connection remove", providerUid);
            }
        }
    }

    private void handleAudioEvent(int uid, boolean hold) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setAudioHold(hold);
        }
    }

    private void handleGpsEvent(int uid, boolean hold) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setGpsHold(hold);
        }
    }

    private void handleTrafficEvent(int uid, boolean start) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setTrafficStart(start);
        }
    }

    private void handleTrafficHighEvent(int uid, boolean start) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setTrafficHighStart(start);
        }
    }

    private void handleSensorEvent(int uid, boolean hold) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setSensorHold(hold);
        }
    }

    private void handleMediaProjectionEvent(int uid, boolean start) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setMediaProjection(start);
        }
    }

    private void handleVirtualDeviceChangeEvent(int uid, boolean add, String uniqueId, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.virtualDeviceChange(add, uniqueId, reason);
        }
    }

    private void handleImportantProviderChangeEvent(int uid, boolean inc, int clientUid, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.importantProviderChange(inc, clientUid, reason);
        }
    }

    private void handleReceiveBroadcast(int uid, int pid, boolean finish, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.performReceiveBroadcast(pid, finish, reason);
        }
    }

    private void handleBumpService(int uid, int pid, boolean done, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.bumpService(pid, done, reason);
        }
    }

    private void handleDelayFreeze(UidStateCache cache, String reason) {
        if (cache != null) {
            myLog(4, "handleDelayFreeze uid:" + cache.uid + " |reason:" + reason);
            // A freeze needs a quick judgment of 1 and then a deep judgment of 1. A deep result of
            // 4 leads to a fresh check. Any other result leaves the uid as it is, with the reason
            // kept in deepBlockPoint.
            if (cache.makeQuickJudgment("handleDelayFreeze " + reason) == 1) {
                traceBegin("deepJudgment");
                int ret = cache.makeDeepJudgment();
                traceEnd();
                if (ret == 1) {
                    operateNodeIfNeeded(cache.uid, true, reason);
                    // The -2 passed as the provider uid marks this notification as coming from the
                    // uid's own freeze, not from another uid.
                    cache.notifyStateChange("uid frozen", -2);
                } else if (ret == 4){
                    myLog(4, "handleDelayFreeze uid:" + cache.uid + " makeDeepJudgment exception, retry check");
                    cache.check(reason);
                } else {
                    myLog(4, "handleDelayFreeze uid:" + cache.uid + " can not freeze for deepBlockPoint:" + cache.deepBlockPoint);
                }
            }
        }
    }

    private void operateNodeIfNeeded(int uid, boolean tofreeze, String reason) {
        // Nothing is written to the cgroup while persist.sys.opbf.enable is false. Judgments still
        // run, but no uid is ever frozen or thawed.
        if (!sEnable) {
            myLog(3, "operateNodeIfNeeded uid:" + uid + " |tofreeze:" + tofreeze + " |sEnable:false , return");
            return;
        }
        traceBegin("operateNode");
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache == null) {
            myLog(2, "operateNodeIfNeeded uid:" + uid + " |tofreeze:" + tofreeze + ", uid is not exist, return");
            traceEnd();
            return;
        }
        if (cache != null) {
            // A request matching the current recorded state does nothing, so repeated freeze or
            // thaw requests are harmless.
            if (cache.getFreezeState() == tofreeze) {
                myLog(2, "operateNodeIfNeeded uid:" + uid + " |tofreeze:" + tofreeze + " , uid state is already operated, return");
                traceEnd();
                return;
            }
        }
        // The wake lock stays held from the cgroup write until every follow-up notification has
        // run. It is released only if it is still held.
        if (!mFreezeWakeLock.isHeld()) {
            mFreezeWakeLock.acquire();
        }
        // The freeze state is read back from the cache, not from sysfs. The standby demotion and
        // native monitoring below follow whatever operateNodeLocked recorded.
        operateNodeLocked(cache,tofreeze,reason);
        boolean isFrozen = cache.getFreezeState();
        if (isFrozen) {
            setUidStandbyLevel(uid,cache.packageName,false);
            cache.setFirstFrozen();
            if (sOpenNativeService) {
                mNativeService.addPacketMonitoredUid(uid);
                // Packet monitoring for the uid starts as soon as it is frozen. Binder transaction
                // monitoring is added only after a 2000 ms delay.
                sGeneralHandler.postDelayed(() -> mNativeService.addBinderTransactionUid(uid)
                        ,2000L);
            }
        }
        // The uid is checked again right after each operation, so any state change that arrived
        // meanwhile can reverse it.
        cache.check("operateNode reconfirm lastOperation:" + tofreeze + " lastOperatedReason:" + reason);
        cache.notifyIsolatedUids(tofreeze);
        cache.notifyBindClientsStateChange(tofreeze,"uid freeze state change");
        debugForStateChange(cache,tofreeze);
        if (mFreezeWakeLock.isHeld()) {
            mFreezeWakeLock.release();
        }
        traceEnd();
    }

    private void operateNodeLocked(UidStateCache cache, boolean tofreeze, String reason) {
        // The cgroup write, the recorded freeze flag and the retry-count reset all happen under
        // the cache lock. Other holders of that lock never see them out of step.
        synchronized (cache) {
            setCGroupState(cache.uid, cache.packageName, tofreeze, reason);
            cache.setFreezeLocked(tofreeze);
            cache.resetRetryCount();
        }
    }

    private void debugForStateChange(UidStateCache cache, boolean tofreeze) {
        // With frozen history debugging on, the history is dumped and cleared on each freeze, so
        // every dump covers only one thawed period.
        if (sDebugFrozenHistory && tofreeze) {
            cache.frozenHistory.dump();
            cache.frozenHistory.clear();
        }

        if (sStatistics) {
            // Statistics records span one thaw-to-freeze cycle. A thaw starts a new record, and a
            // freeze closes it and stores a copy in mTopHolder.
            if (tofreeze) {
                if (cache.frozenRecord != null) {
                    cache.frozenRecord.operated(1);
                    mTopHolder.insert(new FrozenRecord(cache.frozenRecord));
                }
            } else {
                FrozenRecord fr = new FrozenRecord(cache);
                cache.setFrozenRecord(fr);
            }
        }

        // This rereads the sysfs freezer state on every operation while sys.debug.watchdog is
        // true.
        if (SystemProperties.getBoolean("sys.debug.watchdog", false) ) {
            myLog(1, "operateNode uid:" + cache.uid + " getUidFreezeState:" + getUidFreezeState(cache.uid));
        }
    }

    private void setUidStandbyLevel(int uid,String pkg,boolean isQuickChange) {
        if (mUsm != null) {
            if (pkg != null) {
                try {
                    synchronized (mLastAppStandbyWhiteList) {
                        if (mLastAppStandbyWhiteList.contains(pkg)) {
                            return;
                        }
                    }
                    int level = mUsm.getAppStandbyBucket(pkg, null, UserHandle.getUserId(uid));
                    myLog(2, "getAppStandbyBucket uid:" + uid + " level:" + level + " isQuickChange:" + isQuickChange);
                    // Move non-exempted apps in a more active bucket down to bucket 30
                    if (level != 5 && level < 30) {
                        mUsm.setAppStandbyBucketbyFreezer(pkg, 30, UserHandle.getUserId(uid));
                    }
                } catch (Exception e) {
                    Slog.e("OPBF", "setAppStandbyBucketbyFreezer uid:" + uid + " Exception:" + e.getMessage());
                    e.printStackTrace();
                }
            }
         } else {
             Slog.e("OPBF", "setAppStandbyBucketbyFreezer uid:" + uid + " mUsm is null, return");
             mUsm = IUsageStatsManager.Stub.asInterface(ServiceManager.getService("usagestats"));
        }
    }

    private boolean getUidFreezeState(int uid) {
        FileInputStream is = null;
        BufferedReader in = null;
        boolean ret = false;
        File f = null;
        try {
            // Example path for uid 10123: /sys/fs/cgroup/freezer/10123/freezer.state.
            String uidFreezeStatePath = "/sys/fs/cgroup/freezer/" + uid + "/freezer.state";
            f = new File(uidFreezeStatePath);
            if (!f.exists()) {
                myLog(3, "getUidFreezeState(): uid =" + uid + " isfreeze:" + ret);
                return false;
            }
            is = new FileInputStream(uidFreezeStatePath);
            in = new BufferedReader(new InputStreamReader(is));
            String line = "";
            line = in.readLine();
            // Only a first line of exactly "FROZEN" counts as frozen. "FREEZING", "THAWED", a
            // missing node, an empty file and read errors all give false.
            if (line != null && line.equals("FROZEN")) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            Slog.e("OPBF", "getUidFreezeState uid:" + uid + " Exception:" + e.getMessage());
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
                if (is != null) {
                    is.close();
                    is = null;
                }
            } catch (Exception ec) {
                Slog.e("OPBF", "IOException --> getUidFreezeState : uid:" + uid + " : close Exception : " + ec.getMessage());
                ec.printStackTrace();
            }
        }
        myLog(2, "getUidFreezeState():uid =" + uid + " isfreeze:" + ret);
        return ret;
    }

    /**
     * Writes the pid as bare decimal text with no newline into the uid's freezer tasks file, so
     * that pid joins the uid's freezer cgroup. Example: uid 10123, pid 4567 writes "4567" to
     * /sys/fs/cgroup/freezer/10123/tasks.
     */
    private void writePidToTasksFile(int uid, int pid, boolean retry) {
        myLog(4, "writePidToTasksFile uid:" + uid + " |pid:" + pid + " |retry:" + retry);
        FileOutputStream out = null;
        File f = null;
        try {
            String cgroupFreezerPathbytasks = "/sys/fs/cgroup/freezer/" + uid + "/tasks";
            f = new File(cgroupFreezerPathbytasks);
            if (!f.exists()) {
                // The directory and file are created only when the uid directory is missing. If
                // the directory exists but has no tasks file, the check below logs and returns
                // without writing.
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                }
                if (!f.exists()) {
                    Slog.e("OPBF", f.getAbsolutePath() + " not exist ------- Exception");
                    return;
                }
            }
            out = new FileOutputStream(cgroupFreezerPathbytasks);
            byte[] pidbuffer = (pid + "").getBytes();
            out.write(pidbuffer);
            myLog(4, "writePidToTasksFile():uid:" + uid + ", pid=" + pid+" --> ok");
        } catch (Exception e) {
            Slog.e("OPBF", "writePidToTasksFile uid:" + uid + " pid:" + pid + " Exception:" + e.getMessage());
            e.printStackTrace();
            // A failed write is queued again once, 2000 ms later, as message 12 for this uid, with
            // the pid in arg1 and false in the object slot. Calls made with retry false never
            // queue anything.
            if (retry) {
                Message msgRetry = sGeneralHandler.obtainMessage(composeMsg(uid,12),pid,0,false);
                sGeneralHandler.sendMessageDelayed(msgRetry,2000L);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (Exception e) {
                Slog.e("OPBF", "IOException --> writePidToTasksFile : uid:" + uid + ", pid=" + pid+" : close Exception : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
