package com.android.server.am;

import android.os.Handler;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.OnePlusUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class OnePlusBackgroundFrozen implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    private static boolean sIsHydrogenVersion = !OpFeatures.isSupport(new int[]{1});
    private static boolean sDebugFrozenHistory = SystemProperties.getBoolean("persist.sys.opbf.debug_frozenhistory",
            false);
    private static boolean sForceFrozen = false;
    private static boolean sForceThawed = false;
    private static boolean sEnable = SystemProperties.getBoolean("persist.sys.opbf.enable", false);
    private static boolean sWiFiLockEnable = SystemProperties.getBoolean("persist.sys.opbf.wifilock_enable", true);
    /**
     * Limiting foreground services defaults to on exactly when sIsHydrogenVersion is true, unless
     * the property sets it.
     */
    private static boolean slimitFgSer = SystemProperties.getBoolean("persist.sys.opbf.limit_fg_service",
            OnePlusBackgroundFrozen.sIsHydrogenVersion);
    private static boolean slimitScreenWifilockEvent = SystemProperties.getBoolean("persist.sys.opbf.limit_sc_wifilock",
            true);
    private static Handler sGeneralHandler = null;
    private SimpleDateFormat mFormat = new SimpleDateFormat("dd HH:mm:ss");
    private int mBinderTestUid = -1;
    private static final long PERCEPT_MAP1_MASK = initMaskForMap(OnePlusBackgroundFrozen.PERCEPT_MAP1);

    class UidStateCache {
        String packageName = "";
        boolean systemFlag = false;
        HashMap<Integer, ProcessRecord> prs = new HashMap<>();
        boolean boundUidfreeze = false;
        HashSet<Integer> thirdBindedServers = new HashSet<>();
        HashSet<Integer> thirdBindedClients = new HashSet<>();
        int blockBindedUid = -1;
        int processState = 19;
        /**
         * -1 means no check blocked the last deep judgment; 1 to 4 name the check that did, so
         * makeDeepJudgment re-checks it first next time.
         */
        int deepBlockPoint = -1;
        int blockClientUid = -1;
        /**
         * Each exception in makeDeepJudgment uses one attempt: starting at 4, the first three ask
         * for a retry and the fourth and any later one give up.
         */
        int restRetryCount = 4;
        FrozenHistory frozenHistory = null;
        boolean firstFrozen = true;
        int uid = -1;
        boolean isolated = false;
        long totalStateMap1 = 0;
        long totalStateMap2 = 0;
        long totalStateMap3 = 0;

        /**
         * coverUids collects every client uid already visited and is shared down the recursion, so
         * a cycle of bindings stops at a uid seen a second time. null starts a fresh walk.
         */
        private boolean isUidServingOtherUnableFreezeProcesses(HashSet<Integer> coverUids) {
            if (coverUids == null) {
                coverUids = new HashSet<>();
            }
            if (coverUids.contains(Integer.valueOf(this.uid))) {
                OnePlusBackgroundFrozen.myLog(4, "isUidServingOtherUnableFreezeProcesses contain uid:" + this.uid + " return false");
                return false;
            }
            for (ProcessRecord app : this.prs.values()) {
                if (app == null || UserHandle.isCore(app.uid) || app.mServices == null) {
                    continue;
                }
                for (ServiceRecord serviceRecord : app.mServices) {
                    if (serviceRecord == null || serviceRecord.connections == null) {
                        continue;
                    }
                    for (ArrayList<ConnectionRecord> connections : serviceRecord.connections.values()) {
                        if (connections == null) {
                            continue;
                        }
                        for (ConnectionRecord connection : connections) {
                            // Connections from the server's own uid never block it.
                            if (!(connection == null || connection.binding == null || app.uid == connection.binding.client.uid)) {
                                int clientUid = connection.binding.client.uid;
                                if (!coverUids.contains(Integer.valueOf(clientUid))) {
                                    coverUids.add(Integer.valueOf(clientUid));
                                }
                                // Every client that has a cache is told about this server through
                                // addNotifyUid, even when the walk ends early afterwards.
                                UidStateCache client = OnePlusBackgroundFrozen.this.getSpecificUidCache(clientUid);
                                if (client != null) {
                                    client.addNotifyUid(app.uid);
                                    // A freezable client blocks only if it in turn serves
                                    // something that cannot be frozen; an unfreezable client
                                    // blocks at once and is kept in blockClientUid.
                                    if (client.isCanFreeze()) {
                                        if (client.isUidServingOtherUnableFreezeProcesses(coverUids)) {
                                            OnePlusBackgroundFrozen.myLog(4, "isUidServingOtherUnableFreezeProcesses cannot be frozen clientUid:" + clientUid + " |serverUid:" + this.uid + " return true");
                                            return true;
                                        }
                                    } else {
                                        OnePlusBackgroundFrozen.myLog(4, "isUidServingOtherUnableFreezeProcesses there is a client process that cannot be frozen clientUid:" + clientUid + " |serverUid:" + this.uid + " return true");
                                        this.blockClientUid = clientUid;
                                        return true;
                                    }
                                } else if (UserHandle.isCore(clientUid)) {
                                    OnePlusBackgroundFrozen.myLog(4, "isUidServingOtherUnableFreezeProcesses there is a system process as a client clientUid:" + clientUid + " |serverUid:" + this.uid + " return false");
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            OnePlusBackgroundFrozen.myLog(4, "isUidServingOtherUnableFreezeProcesses uid:" + this.uid + " can freeze return false");
            return false;
        }

        private boolean isUidRequestingPermission() {
            for (ProcessRecord app : this.prs.values()) {
                if (app != null && app.permRequestCount > 0) {
                    OnePlusBackgroundFrozen.myLog(4, "isUidRequestingPermission, uid:" + this.uid + " |pid:" + app.pid + " is requesting permission, return true");
                    return true;
                }
            }
            return false;
        }

        private boolean isUidThirdBindedBlock() {
            this.blockBindedUid = -1;
            UidStateCache cache = null;
            // The set is copied under the lock so that the other uids' caches are looked up
            // without holding this one.
            HashSet<Integer> thirdBindedServers = new HashSet<>();
            synchronized (this) {
                thirdBindedServers.addAll(this.thirdBindedServers);
            }
            for (Integer server : thirdBindedServers) {
                int thirduid = server.intValue();
                cache = OnePlusBackgroundFrozen.this.getSpecificUidCache(thirduid);
                // A server with no cache does not block; one that exists and is not frozen does,
                // and its uid is kept in blockBindedUid.
                if (!(cache == null || cache.getFreezeState())) {
                    this.blockBindedUid = thirduid;
                    return true;
                }
            }
            return false;
        }

        // Returns 1 to freeze, 3 to do nothing, 4 to retry after an exception.
        private int makeDeepJudgment() {
            // A uid set as mBinderTestUid is frozen without running any of the checks below.
            if (OnePlusBackgroundFrozen.this.mBinderTestUid == this.uid) {
                OnePlusBackgroundFrozen.myLog(4, "makeDeepJudgment uid:" + this.uid + " is binder test uid, do freeze");
                return 1;
            }
            try {
                this.blockClientUid = -1;
                boolean ret = false;
                // Re-check the point that blocked last time first.
                switch (this.deepBlockPoint) {
                    case 1:
                        traceBegin("pre-permRequest");
                        ret = isUidRequestingPermission();
                        traceEnd();
                        if (ret) {
                            return 3;
                        }
                        break;
                    case 2:
                        traceBegin("pre-serving");
                        ret = isUidServingOtherUnableFreezeProcesses(null);
                        traceEnd();
                        if (ret) {
                            return 3;
                        }
                        break;
                    case 3:
                        traceBegin("pre-providing");
                        ret = isUidProvidingOtherUnableFreezeProcesses(null);
                        traceEnd();
                        if (ret) {
                            return 3;
                        }
                        break;
                    case 4:
                        traceBegin("pre-thirdbind");
                        ret = isUidThirdBindedBlock();
                        traceEnd();
                        if (ret) {
                            return 3;
                        }
                        break;
                }
                // The checks run in the order permission request, third-party binding, serving,
                // providing; the one already re-checked above is skipped here so it does not run
                // twice.
                if (1 != this.deepBlockPoint) {
                    traceBegin("permRequest");
                    ret = isUidRequestingPermission();
                    traceEnd();
                    if (ret) {
                        this.deepBlockPoint = 1;
                        return 3;
                    }
                }
                if (4 != this.deepBlockPoint) {
                    traceBegin("thirdbind");
                    ret = isUidThirdBindedBlock();
                    traceEnd();
                    if (ret) {
                        this.deepBlockPoint = 4;
                        return 3;
                    }
                }
                if (2 != this.deepBlockPoint) {
                    traceBegin("serving");
                    ret = isUidServingOtherUnableFreezeProcesses(null);
                    traceEnd();
                    if (ret) {
                        this.deepBlockPoint = 2;
                        return 3;
                    }
                }
                if (3 != this.deepBlockPoint) {
                    traceBegin("providing");
                    ret = isUidProvidingOtherUnableFreezeProcesses(null);
                    traceEnd();
                    if (ret) {
                        this.deepBlockPoint = 3;
                        return 3;
                    }
                }
                // All four checks passed, so the next judgment starts with no remembered block
                // point.
                this.deepBlockPoint = -1;
                return 1;
            } catch (Exception e) {
                this.restRetryCount--;
                Slog.e("OPBF", "makeDeepJudgment uid:" + this.uid + " catch Exception return DO_NOTHING , rest of the attempt times:" + this.restRetryCount + ", Exception:" + e.getMessage());
                e.printStackTrace();
                if (this.restRetryCount > 0) {
                    return 4;
                }
                return 3;
            }
        }

        private boolean isCanFreeze() {
            synchronized (this) {
                // Both maps must be zero for a freeze; sIsHydrogenVersion picks whether
                // totalStateMap2 or totalStateMap3 is the second one.
                long needToMeetMap = OnePlusBackgroundFrozen.sIsHydrogenVersion ? this.totalStateMap2 : this.totalStateMap3;
                if (this.totalStateMap1 > 0 || needToMeetMap > 0) {
                    return false;
                }
                return true;
            }
        }

        private boolean isUidChangeToImperceptible() {
            synchronized (this) {
                boolean ret = false;
                // Reports only a change from perceptible to imperceptible, never back. It applies
                // only to a non-system uid with firstFrozen cleared that is not frozen now.
                // Because the flag is set here, true comes back once per change.
                if (this.systemFlag) {
                    return false;
                } else if (this.firstFrozen) {
                    return false;
                } else if (getFreezeState()) {
                    return false;
                } else {
                    // Only the bits in PERCEPT_MAP1_MASK matter here; other map1 bits may still be
                    // set.
                    if ((this.totalStateMap1 & OnePlusBackgroundFrozen.PERCEPT_MAP1_MASK) == 0 && !getImperceptible()) {
                        OnePlusBackgroundFrozen.myLog(4, "UidStateCache isUidChangeToImperceptible, uid:" + this.uid + " setImperceptible true");
                        setImperceptible(true, "check match mask");
                        ret = true;
                    }
                    return ret;
                }
            }
        }

        private boolean toCheckRestrictFgSer() {
            synchronized (this) {
                // Inside this branch sIsHydrogenVersion is true, so the ternary below always picks
                // totalStateMap2.
                if (OnePlusBackgroundFrozen.sIsHydrogenVersion && OnePlusBackgroundFrozen.slimitFgSer) {
                    long needToMeetMap = OnePlusBackgroundFrozen.sIsHydrogenVersion ? this.totalStateMap2 : this.totalStateMap3;
                    // Only a process state of exactly 4 qualifies.
                    if (needToMeetMap == 0 && !isIsolated() && !getFreezeState() && this.processState == 4) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        }

        /**
         * Returns a copy so callers can iterate it without holding the lock.
         */
        private HashSet<Integer> getThirdBindedClients() {
            HashSet<Integer> tDupThirdBindedClients = new HashSet<>();
            synchronized (this) {
                tDupThirdBindedClients.addAll(this.thirdBindedClients);
            }
            return tDupThirdBindedClients;
        }

        private HashSet<Integer> getThirdBindedServers() {
            HashSet<Integer> tDupThirdBindedServers = new HashSet<>();
            synchronized (this) {
                tDupThirdBindedServers.addAll(this.thirdBindedServers);
            }
            return tDupThirdBindedServers;
        }

        private boolean isUidCotainedInThirdBindedServers(int uid) {
            boolean contains;
            synchronized (this) {
                contains = this.thirdBindedServers.contains(Integer.valueOf(uid));
            }
            return contains;
        }

        private void addThirdBindedServerUid(int server) {
            synchronized (this) {
                this.thirdBindedServers.add(Integer.valueOf(server));
            }
        }

        private void addThirdBindedClientUid(int client) {
            synchronized (this) {
                this.thirdBindedClients.add(Integer.valueOf(client));
            }
        }

        private void removeThirdBindedClientUid(int client) {
            synchronized (this) {
                this.thirdBindedClients.remove(Integer.valueOf(client));
            }
        }

        // Returns 1 to freeze, 2 to resume, 3 to do nothing.
        private int makeQuickJudgment(String reason) {
            int ret = 0;
            synchronized (this) {
                String des;
                long needToMeetMap = OnePlusBackgroundFrozen.sIsHydrogenVersion ? this.totalStateMap2 : this.totalStateMap3;
                boolean curState = getFreezeState();
                boolean isolated = isIsolated();
                // Non-system uids and isolated ones get the full decision; other system uids are
                // only ever resumed, never frozen.
                if (!this.systemFlag || this.isolated) {
                    if (this.totalStateMap1 == 0 && needToMeetMap == 0 && !curState) {
                        ret = 1;
                    } else if (this.totalStateMap1 <= 0 && needToMeetMap <= 0) {
                        ret = 3;
                    } else if (curState) {
                        ret = 2;
                    } else {
                        ret = 3;
                    }
                    // Unless boundUidfreeze is set, an isolated uid is never frozen here and is
                    // resumed if it is already frozen.
                    if (isolated) {
                        if (!this.boundUidfreeze && ret == 1) {
                            ret = 3;
                        } else if (!this.boundUidfreeze && curState) {
                            ret = 2;
                        }
                    }
                    des = "";
                    switch (ret) {
                        case 1:
                            des = "freeze";
                            break;
                        case 2:
                            des = "resume";
                            break;
                        case 3:
                            des = "do nothing";
                            break;
                    }
                    OnePlusBackgroundFrozen.myLog(2, "UidStateCache makeQuickJudgment, uid:" + this.uid + " to " + des + " for totalStateMap1:" + Long.toHexString(this.totalStateMap1) + " |needToMeetMap:" + Long.toHexString(needToMeetMap) + " |freezeState:" + curState + " |reason:" + reason);
                    // check() initialises frozenHistory before this point when the debug flag is
                    // on.
                    if (OnePlusBackgroundFrozen.sDebugFrozenHistory) {
                        String cur = OnePlusBackgroundFrozen.this.mFormat.format(Long.valueOf(System.currentTimeMillis()));
                        this.frozenHistory.addHistory(cur + " m1:" + Long.toHexString(this.totalStateMap1) + " mT:" + Long.toHexString(needToMeetMap) + " reason:" + reason);
                    }
                    return ret;
                } else if (curState) {
                    ret = 2;
                    OnePlusBackgroundFrozen.myLog(4, "UidStateCache makeQuickJudgment, uid:" + this.uid + " is system application process, do resume");
                    return ret;
                } else {
                    ret = 3;
                    OnePlusBackgroundFrozen.myLog(4, "UidStateCache makeQuickJudgment, uid:" + this.uid + " is system application process, do nothing");
                    return ret;
                }
            }
        }

        private boolean isForceFlagValid(int todo) {
            // While sForceFrozen is set a resume is suppressed, and while sForceThawed is set a
            // freeze is suppressed.
            if (todo == 2 && OnePlusBackgroundFrozen.sForceFrozen) {
                return true;
            }
            if (todo == 1 && OnePlusBackgroundFrozen.sForceThawed) {
                return true;
            }
            return false;
        }

        private void check(String tReason) {
            if (OnePlusBackgroundFrozen.sEnable) {
                if (OnePlusBackgroundFrozen.sDebugFrozenHistory) {
                    this.frozenHistory.initIfNeed();
                }
                setLastReason(tReason);
                // This uid's pending message of kind 2 is removed before the new judgment is made.
                OnePlusBackgroundFrozen.sGeneralHandler.removeMessages(OnePlusBackgroundFrozen.composeMsg(this.uid, 2));
                int todo = makeQuickJudgment("check " + tReason);
                // A forced flag also skips the imperceptible check below.
                if (!isForceFlagValid(todo)) {
                    switch (todo) {
                        case 1:
                            OnePlusBackgroundFrozen.this.sendMessageForDelayFreeze(this.uid, tReason);
                            break;
                        case 2:
                            OnePlusBackgroundFrozen.this.sendMessageForResume(this.uid, tReason);
                            break;
                    }
                    if (isUidChangeToImperceptible()) {
                        OnePlusBackgroundFrozen.this.sendMessageForImperceptibleChange(this.uid, true, tReason);
                    }
                }
                return;
            }
            OnePlusBackgroundFrozen.myLog(3, "check uid:" + this.uid + " |sEnable:false , return");
        }

        private void ifNeedChangeWifiLockResState(String tFactor, boolean tFactorChange) {
            if (OnePlusBackgroundFrozen.sWiFiLockEnable) {
                synchronized (this) {
                    if (this.systemFlag) {
                        return;
                    }
                }
            } else {
                return;
            }
            // ret true asks for this uid's Wi-Fi locks to be blocked.
            boolean ret = true;
            // Screen state and black list membership are read before the lock is taken.
            boolean screenState = OnePlusBackgroundFrozen.this.getScreenState();
            boolean isBlackList = OnePlusBackgroundFrozen.this.isInWifiLockBlackList(this.packageName);
            synchronized (this) {
                // Any of these four map1 bits keeps the locks unblocked.
                if ((this.totalStateMap1 & 128) == 128) {
                    ret = false;
                }
                if ((this.totalStateMap1 & 8192) == 8192) {
                    ret = false;
                }
                if ((this.totalStateMap1 & 65536) == 65536) {
                    ret = false;
                }
                if ((this.totalStateMap1 & 131072) == 131072) {
                    ret = false;
                }
                // With slimitScreenWifilockEvent on, a perceptible, unfrozen uid outside the black
                // list keeps its locks only while the screen is on; with it off, it keeps them
                // whatever the screen state.
                if (OnePlusBackgroundFrozen.slimitScreenWifilockEvent && screenState && !isBlackList && !getImperceptible() && !getFreezeState()) {
                    ret = false;
                }
                if (!OnePlusBackgroundFrozen.slimitScreenWifilockEvent && !isBlackList && !getImperceptible() && !getFreezeState()) {
                    ret = false;
                }
            }
            boolean curState = OnePlusBackgroundFrozen.this.getCurWifiLockResState(this.uid);
            // The setter is called only when the wanted state differs from the current one.
            if (ret != curState) {
                OnePlusBackgroundFrozen.this.setBlockWIFILockUid(this.uid, ret, tFactor + " change to:" + tFactorChange);
            }
        }

        private boolean isUidNotSensibleExceptSpecificFactor(long... masks) {
            if (!OnePlusBackgroundFrozen.sEnable) {
                return false;
            }
            // null or empty masks give 0, so every map1 bit counts.
            long mask = 0;
            if (masks != null) {
                for (int i = 0; i < masks.length; i++) {
                    mask |= masks[i];
                }
            }
            synchronized (this) {
                // The masks exempt map1 bits only; totalStateMap2 and totalStateMap3 must both be
                // zero, unlike isCanFreeze, which checks only one of them.
                if ((this.totalStateMap1 & (~mask)) > 0 || this.totalStateMap2 > 0 || this.totalStateMap3 > 0) {
                    return false;
                }
                return true;
            }
        }
    }
}
