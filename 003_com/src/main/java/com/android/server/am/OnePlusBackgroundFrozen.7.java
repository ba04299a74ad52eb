package com.android.server.am;
import android.app.IUidObserver;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.OpFeatures;

import com.android.server.OnePlusUtil;
import java.util.HashMap;
import java.util.HashSet;

public class OnePlusBackgroundFrozen implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener, OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener{
    /**
     * Evaluated once at class load. It picks the default for sUidStateCut and whether dumpCache
     * prints totalStateMap2 or totalStateMap3.
     */
    private static boolean sIsHydrogenVersion = !OpFeatures.isSupport(new int[] { 1 });
    /**
     * Read once at class load, so changing the property needs a restart. A uid whose process state
     * is less than or equal to this value counts as uidStateImportant. With the default of 3,
     * states 0 to 3 qualify and 4 does not.
     */
    private static int sUidStateCut = SystemProperties.getInt("persist.sys.opbf.uid_state_cut",sIsHydrogenVersion?3:5);
    private static boolean sDebugFrozenHistory = SystemProperties.getBoolean("persist.sys.opbf.debug_frozenhistory",false);
    /**
     * Starts false. The FrozenRecord hand-off in removePid runs only while this is true.
     */
    private static boolean sStatistics = false;
    private ContentResolver mResolver = null;
    private static OnePlusBackgroundFrozen sInstance = null;
    private TopHolder mTopHolder = null;
    private HashSet<Integer> mLastOptAppListUids = new HashSet<Integer>();
    private HashSet<String> mLastFreezeWhiteList = new HashSet<String>();

    /**
     * Per-uid bookkeeping. Each boolean flag under the map comments has a matching bit in
     * totalStateMap1 or totalStateMap3, and the setters keep the two in step under the cache's own
     * lock.
     */
    class UidStateCache {
        int uid = -1;
        String packageName = "";
        boolean systemFlag = false;
        boolean isolated = false;
        HashSet<Integer> pids = new HashSet<Integer>();
        HashMap<Integer,ProcessRecord> prs = new HashMap<Integer,ProcessRecord>();
        HashMap<Integer, Integer> providers = new HashMap<Integer, Integer>();
        boolean freeze = false;
        int boundUid = -1;
        boolean boundUidfreeze = false;
        HashSet<Integer> isolatedUids = new HashSet<Integer>();
        HashSet<Integer> uidsNeedNotify = new HashSet<Integer>();
        HashSet<String> virtualDevices = new HashSet<String>();
        HashSet<Integer> thirdBindedServers = new HashSet<Integer>();
        HashSet<Integer> thirdBindedClients = new HashSet<Integer>();
        int blockBindedUid = -1;
        /**
         * Starts above both default cuts and above 4, so uidStateImportant and the download bit
         * start cleared, consistent with the flags.
         */
        int processState = 19;
        int deepBlockPoint = -1;
        int blockClientUid = -1;
        HashSet<Integer> performingBroadcastPids = new HashSet<Integer>();
        HashSet<Integer> bumpServicePids = new HashSet<Integer>();
        FrozenRecord frozenRecord = null;
        FrozenHistory frozenHistory = null;
        String birthTime = "";
        String lastReason = "";
        boolean imperceptible = false;
        boolean firstFrozen = true;
        /**
         * Bits used here: 1 touchWindow, 5 performReceiveBroadcast, 6 bumpService, 8
         * uidStateImportant, 9 contentNotifyResume, 10 mediaProjection and 16 download. For
         * example, contentNotifyResume alone dumps as 200 in hex.
         */
        long totalStateMap1 = 0;
        long totalStateMap2 = 0;
        long totalStateMap3 = 0;
        //map1
        boolean audio = false;
        boolean gps = false;
        boolean traffic = false;
        boolean trafficHigh = false;
        boolean download = false;
        boolean sensor = false;
        boolean foreground = false;
        boolean touchWindow = false;
        boolean important = false;
        boolean deviceIdleWhiteList = false;
        boolean freezeWhiteList = false;
        boolean performReceiveBroadcast = false;
        boolean bumpService = false;
        boolean foregroundSwitchProtect = false;
        boolean uidStateImportant = false;
        boolean contentNotifyResume = false;
        boolean mediaProjection = false;

        boolean holdVirtualDevice = false;
        boolean holdImportantProvider = false;
        //map3
        boolean uidActive = false;

        /**
         * The flag and bit are set under the lock, but check runs after it is released. Every call
         * re-evaluates, even when the value did not change.
         */
        private void setTouchWindow(boolean tAdd) {
            synchronized (this) {
                touchWindow = tAdd;
                if (tAdd) {
                    totalStateMap1 |= ((long) 1 << 1);
                } else {
                    totalStateMap1 &= ~((long) 1 << 1);
                }
            }
            check(new StringBuilder().append("touchWindow change tAdd:").append(tAdd).toString());
        }

        private void setUidActive(boolean tActive) {
            synchronized(this) {
                uidActive = tActive;
                if (tActive) {
                    totalStateMap3 |= ((long) 1 << 0);
                } else {
                    totalStateMap3 &= ~((long) 1 << 0);
                }
            }
            check(new StringBuilder().append("uid active tActive:").append(tActive).toString());
        }

        private void setContentNotifyResumeFlag(boolean tStart) {
            synchronized (this) {
                contentNotifyResume = tStart;
                if (tStart) {
                    totalStateMap1 |= ((long) 1 << 9);
                } else {
                    totalStateMap1 &= ~((long) 1 << 9);
                }
            }
            check(new StringBuilder().append("uid content notify resume tStart:")
                    .append(tStart).toString());
        }

        private void setMediaProjection(boolean tStart) {
            synchronized(this) {
                mediaProjection = tStart;
                if (tStart) {
                    totalStateMap1 |= ((long) 1 << 10);
                } else {
                    totalStateMap1 &= ~((long) 1 << 10);
                }
            }
            check(new StringBuilder().append("uid mediaProjection tStart:").append(tStart).toString());
        }

        /**
         * Only a real state change does anything. A repeated state neither flips bits nor calls
         * check.
         */
        private void setProcessState(int tProcessState) {
            boolean changA = false;
            boolean changB = false;
            synchronized(this ) {
                if (processState != tProcessState) {
                    processState = tProcessState;
                    if (processState <= sUidStateCut) {
                        if (!uidStateImportant) {
                            uidStateImportant = true;
                            totalStateMap1 |= ((long) 1 << 8);
                            changA = true;
                        }
                    } else {
                        if (uidStateImportant) {
                            uidStateImportant = false;
                            totalStateMap1 &= ~((long) 1 << 8);
                            changA = true;
                        }
                    }
                    // The download bit follows the process state only while traffic is set.
                    // Without traffic, a state change leaves download alone.
                    if (processState <= 4) {
                        if (traffic && !download) {
                            totalStateMap1 |= ((long) 1 << 16);
                            download = true;
                            changB = true;
                        }
                    } else {
                        if (traffic && download) {
                            totalStateMap1 &= ~((long) 1 << 16);
                            download = false;
                            changB = true;
                        }
                    }
                }
            }
            // Both importance and download can change in one call, and then check runs twice.
            if (changA) {
                check(new StringBuilder().append("process state change tProcessState:").append(tProcessState).toString());
            }
            if (changB) {
                check(new StringBuilder().append("process state change tProcessState:").append(tProcessState)
                .append(" traffic:").append(traffic).append(" download:").append(download).toString());
            }
        }

        /**
         * Returns true once no ProcessRecord is left for this uid. That is decided by prs, not
         * pids, because addProc skips null records, so the two sets can differ.
         */
        private boolean removePid(int tPid, String tReason) {
            boolean ret = false;
            synchronized(this ) {
                pids.remove(Integer.valueOf(tPid));
                prs.remove(Integer.valueOf(tPid));
                performingBroadcastPids.remove(Integer.valueOf(tPid));
                // The flag is cleared whenever the set is empty afterwards, even if tPid was never
                // in it.
                if(performingBroadcastPids.size() == 0) {
                    performReceiveBroadcast = false;
                    totalStateMap1 &= ~((long) 1 << 5);
                }
                bumpServicePids.remove(Integer.valueOf(tPid));
                if(bumpServicePids.size() == 0) {
                    bumpService = false;
                    totalStateMap1 &= ~((long) 1 << 6);
                }
                ret = prs.size() == 0;
            }
            // While processes remain, the state is re-checked with the caller's reason. When the
            // last one is gone, only statistics and history are flushed, with no check.
            if (!ret) {
                check(tReason);
            } else {
                if (sStatistics && (frozenRecord != null) && (frozenRecord.operated == 0)) {
                    frozenRecord.operated(2);
                    mTopHolder.insert(new FrozenRecord(frozenRecord));
                }
                if (sDebugFrozenHistory && (frozenHistory != null)) {
                    frozenHistory.dump();
                    frozenHistory.clear();
                }
            }
            return ret;
        }

        /**
         * Adds the pid only. prs is filled separately by addProc.
         */
        private void addPid(int tPid) {
            synchronized(this ) {
                pids.add(Integer.valueOf(tPid));
            }
        }

        /**
         * A null record is ignored, so a pid may exist in pids without an entry in prs.
         */
        private void addProc(int tPid, ProcessRecord tApp) {
            synchronized(this ) {
                if (tApp != null) {
                    prs.put(Integer.valueOf(tPid), tApp);
                }
            }
        }

        /**
         * Keeps the name in step on any existing FrozenRecord or FrozenHistory, so they report the
         * same package as the cache.
         */
        private void setPackageName(String tName) {
            synchronized(this ) {
                packageName = tName;
                if (frozenRecord != null) {
                    frozenRecord.setPkgName(tName);
                }
                if(frozenHistory != null) {
                    frozenHistory.setPackageName(tName);
                }
            }
        }

        private void setSystemFlag(boolean tFlag) {
            synchronized(this ) {
                systemFlag = tFlag;
            }
        }

        private void setIsolated(boolean tIsIsolated) {
            synchronized(this ) {
                isolated = tIsIsolated;
            }
        }

        private boolean isIsolated() {
            synchronized(this ) {
                return isolated;
            }
        }

        private void setBoundUid(int tBoundUid) {
            synchronized(this ) {
                boundUid = tBoundUid;
            }
        }

        private int getBoundUid() {
            synchronized(this ) {
                return boundUid;
            }
        }

        private void setBoundUidfreeze(boolean tFreeze) {
            synchronized(this ) {
                boundUidfreeze = tFreeze;
            }
        }

        /**
         * Guarded by the set's own monitor rather than the cache lock, so these calls do not block
         * on, or serialize with, the synchronized(this) sections.
         */
        private void addIsolatedUid(int tIsolatedUid) {
            synchronized(isolatedUids ) {
                isolatedUids.add(tIsolatedUid);
            }
        }

        private void removeIsolatedUid(int tIsolatedUid) {
            synchronized(isolatedUids ) {
                isolatedUids.remove(tIsolatedUid);
            }
        }

        private void dumpCache(boolean tDetail) {
            dumpCache(tDetail, "dumpCache");
        }

        /**
         * Logs at level 1 while holding the cache lock. tDetail adds every individual flag, the
         * pid sets and the list-membership lookups to the summary.
         */
        private void dumpCache(boolean tDetail, String tag) {
            synchronized(this ) {
                myLog(1,"# " + tag + " # " +"uid = " + uid + " dump begin--------------------");
                myLog(1,"# " + tag + " # " +"packageName = " + packageName);
                myLog(1,"# " + tag + " # " +"systemFlag = " + systemFlag);
                myLog(1,"# " + tag + " # " +"isolated = " + isolated);
                if(isolated) {
                    myLog(1,"# " + tag + " # " +"boundUid = " + boundUid);
                    // For an isolated uid, also reports the freeze state of the cache it is bound
                    // to, if that cache exists.
                    UidStateCache tCache = getSpecificUidCache(boundUid);
                    if(tCache != null) {
                        myLog(1,"# " + tag + " # " +"boundUid isFreeze = " + tCache.getFreezeState());
                    }
                }
                myLog(1,"# " + tag + " # " +"freeze = " + freeze);
                myLog(1,"# " + tag + " # " +"imperceptible = " + imperceptible);
                myLog(1,"# " + tag + " # " +"totalStateMap1 = " + Long.toHexString(totalStateMap1));
                if(sIsHydrogenVersion) {
                    myLog(1,"# " + tag + " # " +"totalStateMap2 = " + Long.toHexString(totalStateMap2));
                } else {
                    myLog(1,"# " + tag + " # " +"totalStateMap3 = " + Long.toHexString(totalStateMap3));
                }
                myLog(1,"# " + tag + " # " +"deepBlockPoint = " + deepBlockPoint);
                myLog(1,"# " + tag + " # " +"blockClientUid = " + blockClientUid);
                myLog(1,"# " + tag + " # " +"blockBindedUid = " + blockBindedUid);
                if(tDetail) {
                    myLog(1,"# " + tag + " # " +"birthTime = " + birthTime);
                    myLog(1,"# " + tag + " # " +"lastReason = " + lastReason);
                    myLog(1,"# " + tag + " # " +"processState = " + processState);
                    myLog(1,"# " + tag + " # " +"uidActive = " + uidActive);
                    myLog(1,"# " + tag + " # " +"foreground = " + foreground);
                    myLog(1,"# " + tag + " # " +"uidStateImportant = " + uidStateImportant);
                    myLog(1,"# " + tag + " # " +"foregroundSwitchProtect = " + foregroundSwitchProtect);
                    myLog(1,"# " + tag + " # " +"contentNotifyResume = " + contentNotifyResume);
                    myLog(1,"# " + tag + " # " +"audio = " + audio);
                    myLog(1,"# " + tag + " # " +"gps = " + gps);
                    myLog(1,"# " + tag + " # " +"download = " + download + " traffic = " + traffic);
                    myLog(1,"# " + tag + " # " +"trafficHigh = " + trafficHigh);
                    myLog(1,"# " + tag + " # " +"sensor = " + sensor);
                    myLog(1,"# " + tag + " # " +"touchWindow = " + touchWindow);
                    myLog(1,"# " + tag + " # " +"mediaProjection = " + mediaProjection);
                    myLog(1,"# " + tag + " # " +"important = " + important);
                    myLog(1,"# " + tag + " # " +"pids = " + pids);
                    myLog(1,"# " + tag + " # " +"prs = " + prs);
                    myLog(1,"# " + tag + " # " +"bumpService = " + bumpService);
                    myLog(1,"# " + tag + " # " +"bumpServicePids = " + bumpServicePids);
                    myLog(1,"# " + tag + " # " +"performReceiveBroadcast = " + performReceiveBroadcast);
                    myLog(1,"# " + tag + " # " +"performingBroadcastPids = " + performingBroadcastPids);
                    myLog(1,"# " + tag + " # " +"deviceIdleWhiteList = " + deviceIdleWhiteList);
                    myLog(1,"# " + tag + " # " +"freezeWhiteList = " + freezeWhiteList + " isContainInWhiteList = " + mLastFreezeWhiteList.contains(packageName));
                    myLog(1,"# " + tag + " # " +"isOptApp = " + mLastOptAppListUids.contains(Integer.valueOf(uid)));
                    myLog(1,"# " + tag + " # " +"uidsNeedNotify = " + uidsNeedNotify);
                    myLog(1,"# " + tag + " # " +"isolatedUids = " + isolatedUids);
                    myLog(1,"# " + tag + " # " +"holdVirtualDevice = " + holdVirtualDevice);
                    myLog(1,"# " + tag + " # " +"virtualDevices = " + virtualDevices);
                    myLog(1,"# " + tag + " # " +"holdImportantProvider = " + holdImportantProvider);
                    myLog(1,"# " + tag + " # " +"providers = " + providers);
                    myLog(1,"# " + tag + " # " +"thirdBindedClients = " + thirdBindedClients);
                    myLog(1,"# " + tag + " # " +"thirdBindedServers = " + thirdBindedServers);
                    myLog(1,"# " + tag + " # " +"firstFrozen = " + firstFrozen);
                }
                myLog(1,"# " + tag + " # " +"uid = " + uid + " dump end----------------------");
            }
        }
    }
    // ------------------------------------------------------------------------
    // ANDROID SYSTEM LISTENER
    // ------------------------------------------------------------------------

    private final class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        /**
         * Events that arrive before sInstance is set are dropped.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri, int userId) {
            super.onChange(selfChange, uri, userId);
            if (sInstance == null) {
                return;
            }
            if(uri != null) {
                myLog(4,"event SettingsObserver onChange uri:"+uri.getPath()+" |userId:"+userId);
                // Only the switch setting triggers updateEnable. The default of 1 here affects the
                // log text alone.
                if (uri.equals(Settings.Secure.getUriFor("oneplus_opbf_switch"))) {
                    myLog(4,"event SettingsObserver SETTING_SWITCH onChange to:"
                            + Settings.Secure.getInt(mResolver, "oneplus_opbf_switch", 1));
                    sInstance.updateEnable();
                }
            }
        }
    }

    /**
     * Handles two actions and ignores any other. Both changes are forwarded as messages rather
     * than processed inline.
     */
    private final BroadcastReceiver mPowerSaveWhitelistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sInstance == null) {
                return;
            }
            myLog(4,"event mPowerSaveWhitelistReceiver onReceive");
            String action = intent.getAction();
            if (PowerManager.ACTION_POWER_SAVE_WHITELIST_CHANGED.equals(action)) {
                sInstance.sendMessageForWhiteListChange();
            } else if("smart_power_control_changed".equals(action)) {
                sInstance.sendMessageForOptAppListChange();
            }
        }
    };

    /**
     * Every callback does nothing until sInstance exists and skips uids that isCareUid rejects.
     */
    private IUidObserver mUidObserver = new IUidObserver.Stub() {
        @Override
        public void onUidActive(int uid) throws RemoteException {
            if (sInstance == null) {
                return;
            }
            if (isCareUid(uid)) {
                myLog(4,"event onUidActive uid:"+uid);
                // Active, idle and state-change events call the handlers directly on the callback
                // thread, while uid gone is forwarded through sendMessageForUidGone.
                sInstance.handleUidActive(uid, true);
            }
        }

        // The cached flag is ignored.
        @Override
        public void onUidCachedChanged(int uid, boolean cached)
                throws RemoteException {

        }

        @Override
        public void onUidGone(int uid, boolean disabled) throws RemoteException {
            if (sInstance == null) {
                return;
            }
            if (isCareUid(uid)) {
                myLog(4,"event onUidGone uid:"+uid
                        +" |disabled:"+disabled);
                sInstance.sendMessageForUidGone(uid);
            }
        }

        @Override
        public void onUidIdle(int uid, boolean disabled) throws RemoteException {
            if (sInstance == null) {
                return;
            }
            if (isCareUid(uid)) {
                myLog(4,"event onUidIdle uid:"+uid
                        +" |disabled:"+disabled);
                // Idle reuses the active handler with false, clearing uidActive.
                sInstance.handleUidActive(uid, false);
            }
        }

        @Override
        public void onUidStateChanged(int uid, int procState, long procStateSeq,
                                      int capability) throws RemoteException {
            if (sInstance == null) {
                return;
            }
            if (isCareUid(uid)) {
                myLog(4,"event onUidStateChanged uid:"+uid
                        +" |procState:"+procState);
                sInstance.handleUidStateChange(uid, procState);
            }
        }
    };
}
