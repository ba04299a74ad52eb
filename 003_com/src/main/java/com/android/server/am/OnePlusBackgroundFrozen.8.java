package com.android.server.am;

import android.app.IProcessObserver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.display.IDisplayManagerCallback;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.Trace;
import android.os.UserHandle;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;

import com.android.server.OnePlusUtil;
import java.util.HashSet;

/**
 * Receives process, binder, broadcast, service and resource events and forwards those for
 * cared-for uids to the single instance. Every instance-based entry point returns early while
 * sInstance is null.
 */
public class OnePlusBackgroundFrozen implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {

    /**
     * Read once at class load, default false. Only triggerResume and triggerForKernel check it.
     */
    private static boolean sEnable = SystemProperties.getBoolean("persist.sys.opbf.enable", false);
    /**
     * Evaluated once at class load. It gates the important-uid bookkeeping below.
     */
    public static boolean sIsSupport = OpFeatures.isSupport(new int[] { 78 });
    private static OnePlusBackgroundFrozen sInstance = null;

    /**
     * Built up during a pass. mLastImportantUids holds the set last reported through
     * importantUidChangeEvent.
     */
    private HashSet<Integer> mImportantUids = new HashSet<>();
    private HashSet<Integer> mLastImportantUids = new HashSet<>();

    private IProcessObserver mProcessObserver = new IProcessObserver.Stub() {
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foreground) { }
        // A process death is only logged here. Cleanup runs through removeProc.
        public void onProcessDied(int pid, int uid) throws RemoteException {
            if(sInstance == null) return;
            
            if(isCareUid(uid)){
                myLog(4, "event onProcessDied uid:" + uid + " |pid:" + pid);
            }
        }
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) { }
    };
    /**
     * -1 means no display event has been received yet. Each updateDisplayEvent overwrites both
     * values.
     */
    private static int sLastDisplayId = -1;
    private static int sLastDisplayEvent = -1;
    /**
     * Keyed by pid, so a second callback from the same pid replaces the first. Access is
     * synchronized on the array.
     */
    private static SparseArray<IDisplayManagerCallback> sDisplayCallbacks = new SparseArray();

    private static final int MSG_GT_ONLINECONFIG = 1;
    private static final int MSG_GT_DELAY_FREEZE = 2;
    private static final int MSG_GT_DISABLE = 3;
    private static final int MSG_GT_ENABLE = 4;
    private static final int MSG_GT_UID_GONE = 5;
    private static final int MSG_GT_WHITELIST_CHANGE = 6;
    private static final int MSG_GT_IMPORTANT_CHANGE = 7;
    private static final int MSG_GT_PERMREQUEST_DEC = 8;
    private static final int MSG_GT_CONNECTION_REMOVE = 9;
    private static final int MSG_GT_RESUME_RELATE_PROCESS = 10;
    private static final int MSG_GT_REMOVE_SPECIFIC_UID = 11;
    private static final int MSG_GT_START_PROCESS = 12;
    private static final int MSG_GT_FOREGROUND_SWITCH_PROTECT = 13;
    private static final int MSG_GT_OPT_APPLIST_CHANGE = 14;
    private static final int MSG_GT_IMPERCEPTIBLE_CHANGE = 15;
    private static final int MSG_GT_CHECK_RESTRICT_FG_SER = 16;
    private static final int MSG_GT_BINDSERVERLOCKED = 17;
    private static final int MSG_GT_SWITCH_TO_FG = 18;
    private static final int MSG_GT_HOLD_AUDIO = 19;
    private static final int MSG_GT_TRAFFIC_CHANGE = 20;
    private static final int MSG_GT_TRAFFIC_HIGH_CHANGE = 21;
    private static final int MSG_GT_SCREEN_STATE_CHANGE = 22;

    private static final int IMPORTANT_UIDS_CHANGE_EVENT = 1;
    private static final int DEVICEIDLE_WHITELIST_UIDS_CHANGE_EVENT = 2;
    private static final int FREEZE_WHITELIST_UIDS_CHANGE_EVENT = 3;
    private static final int OPT_APPLIST_UIDS_CHANGE_EVENT = 4;


    /***************************************************************************
     *   API AREA
     **************************************************************************/
    //Start FrontPackageListener
    @Override
    public void frontPackageChanged(String packageName, int uid, int pid,
              String last, int lastUid, int lastPid){
        if(sInstance == null) return;

        // A switch between packages of the same uid is not a front change here.
        if(uid != lastUid) {
            myLog(4, "event frontPackageChanged packageName:" + packageName 
                                           + " |uid:" + uid + " |luid:" + lastUid);
            sInstance.handleFrontPackageChange(uid, lastUid);
            // The cache is cleared for the new front uid whether or not it is a cared-for uid.
            clearResStopServiceCacheForUid(uid, packageName);
        }        
    }
    //Finish FrontPackageListener
    
    //Start TouchWindowForUidListener
    @Override
    public void appTouchWindowChanged(int uid, String pkgName, boolean touchable) {
        if(sInstance == null) return;

        // Touch window changes for uncared uids are dropped before logging.
        if(!isCareUid(uid)) return;
        myLog(4, "event appTouchWindowChanged uid:" + uid + " |pkgName:" + pkgName
                 + " |showing:" + touchable);
        sInstance.handleTouchWindowChange(uid, touchable);
    }
    //Finish TouchWindowForUidListener

    public static void triggerResume(int uid, String reason) {
        if(sInstance == null) return;

        if(!sEnable) return;
        if(isCareUid(uid)) {
            myLog(4, "event triggerResume uid:" + uid + " |reason:" + reason);
            sInstance.handleTriggerResume(uid, reason);
        }
    }

    public static final String REASON_DEFAULT = "Default";
    public static final String REASON_ASYNC_BINDER = "AsyncBinder";
    public static final String REASON_SYNC_BINDER = "SyncBinder";
    public static final String REASON_SIGNAL = "Signal";
    public static final String REASON_TRANSACTION_BINDER = "TransBinder";
    public static final String REASON_PACKET = "Packet";
    public static void triggerForKernel(int type, int callingPid, int callingUid, String data, int code) {
        if(sInstance == null) return;

        if(!sEnable) return;
        // This control string turns off the hans property and returns without resuming anyone.
        // sEnable is read once at class load, so this call does not change it.
        if("disablehans".equals(data)){
            SystemProperties.set("sys.hans.enable","false");
            return;
        }

        // Only the async binder case can clear trigger; unknown types still resume, with
        // REASON_DEFAULT.
        boolean trigger = true;
        String reason = "";
        switch (type) {
            case 0:
                reason = REASON_ASYNC_BINDER;    

                // an async binder call only resumes a uid that is known and frozen,
                // unless the binder buffer is full
                if(!"free_buffer_full".equals(data)){
                    // A uid with no cache entry counts as not frozen, so an async call to it is
                    // dropped rather than resumed.
                    UidStateCache resume = sInstance.getSpecificUidCache(callingUid);
                    if(resume == null || !resume.getFreezeState()){
                        trigger = false;
                    }
                }                
                break;
            case 1:
                trigger = true;
                reason = REASON_SYNC_BINDER;
                break;
            case 2:
                trigger = true;
                reason = REASON_TRANSACTION_BINDER;
                break;
            case 3:
                trigger = true;
                reason = REASON_SIGNAL;
                break;
            case 4:
                trigger = true;
                reason = REASON_PACKET;
                break;
            default:
                reason = REASON_DEFAULT;
                break;
        }

        // The log line is written for every uid that passes the trigger check, but only cared-for
        // uids are resumed.
        if(trigger) {
            myLog(4, "event triggerForKernel uid:" + callingUid + " |reason:" + reason
                                            + " |callerPid:" + callingPid + " |rpcName:" + data
                                            + " |rpcCode:" + code + " |type:" + type);
            if(isCareUid(callingUid)) {
                sInstance.handleTriggerResume(callingUid, reason);
            }
        }
    }

    //Start permssion event
    public static void permRequestDecEvent(int uid){
        if(sInstance == null) return;

        if(isCareUid(uid)) {
            myLog(4, "event permRequestDecEvent uid:" + uid);
            sInstance.sendMessageForPermRequestDec(uid);
        }
    }
    //Finish permssion event

    //Start important event
    public static void importantUidChangeEvent(HashSet<Integer> uids) {
        if(sInstance == null) return;

        myLog(4, "event importantUidChangeEvent");
        sInstance.sendMessageForImportantUidChange(uids);
    }
    //Finish important event

    //Start ams event
    public static void startProcessEvent(ProcessRecord app, int pid){
        // A record without app info is ignored even before the instance check.
        if(app == null || app.info == null) return;

        if(sInstance == null) return;
        // The pid map is updated for every uid, before the care filter, so it covers all started
        // processes.
        sInstance.updatePidToUidMap(app.uid, pid, true);

        if(isCareUid(app.uid)) {
            boolean isSystem =  isSystem(app.info.flags);
            myLog(4, "event startProcessEvent appUid:" + app.uid
                                            + " |pid:" + pid
                                            + " |packageName:" + app.info.packageName
                                            + " |systemFlag:" + isSystem
                                            + " |app.info.uid:" + app.uid
                                            + " |isolated:" + app.isolated);

            // A start with pid <= 0 is logged but not handed on.
            if(pid > 0) {
                sInstance.handleStartProcess(app.uid, pid, app.info.packageName,
                                        isSystem, app.info.uid, app.isolated, app.processName);
            }
        }
    }

    public static void addProc(int uid, int pid, ProcessRecord app){
        if(sInstance == null) return;

        sInstance.updatePidToUidMap(uid, pid, true);        
        if(isCareUid(uid)) {           
            myLog(4, "event addProc uid:" + uid + " |pid:" + pid);

            sInstance.handleAddProc(uid, pid, app);
        }
    }

    public static void removeProc(int uid, int pid){
        if(sInstance == null) return;

        // The entry is removed for every uid, mirroring addProc and startProcessEvent.
        sInstance.updatePidToUidMap(uid, pid, false);        
        if(isCareUid(uid)) {
            myLog(4, "event removeProc uid:" + uid + " |pid:" + pid);
            sInstance.handleProcessDied(uid, pid, "process died");
        }
    }
    
    public static void clientConnectionRemoveEvent(int provider, int clientUid){
        // A provider connected to its own uid is ignored.
        if(provider == clientUid) return;

        if(sInstance == null) return;

        if(isCareUid(provider)) {
            myLog(4, "event clientConnectionRemoveEvent provider:" + provider
                                         + " |clientUid:" + clientUid);
            sInstance.sendMessageForConnRemove(provider, clientUid);
        }
    }

    public static void audioEvent(int uid, boolean holding) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event audioEvent uid:" + uid + " |hold:" + holding);
            sInstance.handleAudioEvent(uid, holding);
        }
    }

    public static void trafficEvent(int uid, boolean holding) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event trafficEvent uid:" + uid + " |start:" + holding);
            sInstance.handleTrafficEvent(uid, holding);
        }
    }

    public static void trafficHighEvent(int uid, boolean holding) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event handleTrafficHighEvent uid:" + uid + " |start:" + holding);
            sInstance.handleTrafficHighEvent(uid, holding);
        }
    }

    public static void gpsEvent(int uid, boolean holding) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event gpsEvent uid:" + uid + " |hold:" + holding);
            sInstance.handleGpsEvent(uid, holding);
        }
    }

    public static void sensorEvent(int uid, boolean holding) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event sensorEvent uid:" + uid + " |hold:" + holding);
            sInstance.handleSensorEvent(uid, holding);
        }
    }

    public static void mediaProjectionEvent(int uid, boolean on) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event mediaProjectionEvent uid:" + uid + " |start:" + on);
            sInstance.handleMediaProjectionEvent(uid, on);
        }
    }

    public static void virtualDeviceChangeEvent(int uid, boolean on, final String uniqueId) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event virtualDeviceChangeEvent uid:" + uid + " |add:" + on
                                            + " |uniqueId:" + uniqueId);
            String reason = "virtualDeviceChange add:" + on + " uniqueId:" + uniqueId;
            sInstance.handleVirtualDeviceChangeEvent(uid, on, uniqueId, reason);
        }
    }

    public static void importantProviderChangeEvent(int provider, boolean isAdd, ProcessRecord client){
        if(sInstance == null) return;

        if(isCareUid(provider)){
            myLog(4, "event importantProviderChangeEvent uid:" + provider
                                        + " |inc:" + isAdd
                                        + " |clientUid:" + client.uid
                                        + " |clientName:" + client.processName);
            // A client counts as core if its uid is core or its app carries the system flag. A
            // core client records the provider as important; any other client just resumes the
            // provider. client is dereferenced here, so it must be non-null for a cared-for
            // provider.
            boolean clientIsCore = UserHandle.isCore(client.uid) || (client.info != null && isSystem(client.info.flags));
            String reason = "importantProviderChangeEvent inc:" + isAdd + " provider:" + provider
                              + " client:" + client.uid + " clientP:" + client.processName 
                              + " clientIsCore:" + clientIsCore;
            if(clientIsCore) {
                sInstance.handleImportantProviderChangeEvent(provider, isAdd, client.uid, reason);
            } else {
                sInstance.handleTriggerResume(provider, reason);
            }
        }
    }

    public static void bindServiceLockedEvent(ProcessRecord app, Intent intent, 
                                        ServiceRecord s, String callingPackage) {
        if(sInstance == null) return;

        // intent must be non-null. getAction() may return null, and that null is looked up in the
        // action list as is.
        String action = intent.getAction();
        if(sInstance.mSpecialThirdBindActionList.contains(action)) {           
            String calling = null;
            if(s != null && s.name != null) {
                calling = s.name.getPackageName(); 
            }
            // Without a service component name there is no callee to resolve, so nothing is
            // recorded.
            if(calling == null) return;
            
            String pkgName = null;
            if(app != null && app.info != null) {
                pkgName = app.info.packageName;
            } else if(callingPackage != null) {
                pkgName = callingPackage;
            }
            myLog(4, "event bindServiceLocked callerPkg:" + pkgName
                                            + " |calling:" + calling
                                            + " |intent:" + intent);
            // A caller record is required even when pkgName came from callingPackage, so that
            // fallback only reaches the log above. Binding to a service in the caller's own
            // package is ignored.
            if(app != null && pkgName != null && calling != null && !pkgName.equals(calling)) {
                int callerUid = app.uid;
                int calleeUid = sInstance.getPackageUidByName(calling);
                String reason = "bindServiceLocked callerUid:" + callerUid + " calleeUid:" + calleeUid
                                       + " intent:" + intent;

                if(isCareUid(callerUid)) {
                    // mThirdBindClients is guarded by its own monitor, as this method is static
                    // and may run on any caller thread.
                    synchronized (sInstance.mThirdBindClients) {
                        sInstance.mThirdBindClients.add(callerUid);
                    }
                    sInstance.sendMessageForBindServiceLocked(callerUid, calleeUid, reason);
                }
            }
       }
    }
    //Finish ams event

    //Start am event
    public static void receiveBroadcastEvent(int uid, int pid, boolean performReceive, boolean hasTimeout, Intent intent) {
        if(sInstance == null) return;

        // traceBegin and traceEnd must pair. Nothing between them returns early.
        Trace.traceBegin(8L, "receiveBroadcastEvent");
        String action = "";
        if(intent != null) {
            action = intent.getAction();
        }

        if(isCareUid(uid)) {
            myLog(4, "event receiveBroadcastEvent uid:" + uid
                                            + " |pid:" + pid
                                            + " |finish:" + performReceive
                                            + " |hasTimeout:" + hasTimeout
                                            + " |action:" + action);
            // A broadcast with a timeout is tracked from start to finish. One without a timeout
            // only triggers an immediate resume.
            if(hasTimeout) { 
                String reason = performReceive ? "finish perform" : "start perform";
                reason += " hasTimeout broadcast for action = " + action;
                sInstance.handleReceiveBroadcast(uid, pid, performReceive, reason);
            } else {
                String reason = "start perform not hasTimeout broadcast for action = " + action;
                sInstance.handleTriggerResume(uid, reason);
            }
        }    
        Trace.traceEnd(8L);
    }


    public static void broadcastTimeoutEvent(int uid, int pid, Intent intent) {
        if(sInstance == null) return;

        String action = "";
        if(intent != null) {
            action = intent.getAction();
        }
            
       // The debug dump runs before the care check, so it covers any frozen uid that hits a
       // broadcast timeout.
       if(isDebug() && isUidFrozen(uid)) {
            myLog(1, "# TIMEOUT # BROADCAST_TIMEOUT " 
                                 + "uid:" + uid + " pid:" + pid + " action:" + action);
            sInstance.dumpCache(uid, true);
       }

       if(isCareUid(uid)) {
            myLog(4, "event broadcastTimeoutEvent uid:" + uid
                                        + " |pid:" + pid
                                        + " |action:" + action);
            String reason = "perform broadcast timeout for action = " + action;
            // The uid is resumed before the broadcast is marked finished, so the finish is handled
            // for a running uid.
            sInstance.handleTriggerResume(uid, reason);
            sInstance.handleReceiveBroadcast(uid, pid, true, reason);
        }
    }
    public static void bumpServiceEvent(int uid, int pid, boolean executing, String why) {
        if(sInstance == null) return;
                
        if(isCareUid(uid)) {
            myLog(4, "event bumpServiceEvent uid:" + uid
                                        + " |pid:" + pid
                                        + " |done:" + executing
                                        + " |reason:" + why);

            sInstance.handleBumpService(uid, pid, executing, why);
        }
    }
    public static void serviceTimeoutEvent(int uid, int pid, String why) {
        if(sInstance == null) return;

        if(isDebug() && isUidFrozen(uid)) {
            myLog(1, "# TIMEOUT # SERVICE_TIMEOUT " 
                                + "uid:" + uid + " pid:" + pid + " reason:" + why);
            sInstance.dumpCache(uid, true);
        }
        
        if(isCareUid(uid)) {
            myLog(4, "event serviceTimeoutEvent uid:" + uid
                                        + " |pid:" + pid
                                        + " |reason:" + why);

            // Same order as the broadcast timeout: resume first, then mark the service execution
            // done.
            sInstance.handleTriggerResume(uid, why);
            sInstance.handleBumpService(uid, pid, true, why);
        }
    }
    public static void contentNotifyResumeEvent(int uid, boolean onObserver) {
        if(sInstance == null) return;

        if(isCareUid(uid)) {
            myLog(4, "event handleContentNotifyResumeEvent uid:" + uid
                                        + " |start:" + onObserver);
            sInstance.handleContentNotifyResume(uid, onObserver);
        }
    }
    //Finish am event

    //Start display callback event
    public static void addDisplayCallback(int uid, int pid, IDisplayManagerCallback callback){
        // Callbacks are kept only for cared-for uids. A remove for an uncared uid is ignored the
        // same way.
        if(isCareUid(uid)){
            synchronized(sDisplayCallbacks){
                myLog(4, "event addDisplayCallback uid:" + uid + " pid:" + pid );
                sDisplayCallbacks.put(pid, callback);
            }
        }
    }

    public static void removeDisplayCallback(int uid, int pid){
        if(isCareUid(uid)){
            synchronized(sDisplayCallbacks){
                myLog(4, "event removeDisplayCallback uid:" + uid + " pid:" + pid );
                sDisplayCallbacks.remove(pid);
            }
        }
    }

    public static void updateDisplayEvent(int displayId, int event){
        myLog(4, "event updateDisplayEvent displayId:" + displayId
                                        + " displayEvent:" + event);
        sLastDisplayId = displayId;
        sLastDisplayEvent = event;
    }
    //Finish display callback event

    public void updateImportantUids(ConnectionRecord cr,ProcessRecord app) {
        // a non-system (or isolated) app bound by a client in proc state 2 or by a core uid
        // is recorded as important
        if(sIsSupport && ((cr.binding.client.getCurProcState() == 2)
                          || UserHandle.isCore(cr.binding.client.uid))
                && app.uid != cr.binding.client.uid && isCareUid(app.uid)) {
            if ((app.info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || UserHandle.isIsolated(app.uid)) {
                mImportantUids.remove(app.uid);
                mImportantUids.add(app.uid);
                // Logged only when the uid is new compared with the last reported set, so repeat
                // passes stay quiet.
                if (isDebug() && (!mLastImportantUids.contains(app.uid))){
                    Slog.e("OPBF", "mImportantUids change " + "ConnectionRecord" + " app.uid = " + app.uid
                        + " client = " + cr.binding.client.uid);
                }
            }
        }
    }

    /**
     * Same rules as the ConnectionRecord overload, for a content provider client.
     */
    public void updateImportantUids(ProcessRecord client,ProcessRecord app) {
        if(sIsSupport && ((client.getCurProcState() == 2)
                          || UserHandle.isCore(client.uid))
                && app.uid != client.uid && isCareUid(app.uid)) {
            if ((app.info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || UserHandle.isIsolated(app.uid)) {
                mImportantUids.remove(app.uid);
                mImportantUids.add(app.uid);
                if (isDebug() && (!mLastImportantUids.contains(app.uid))){
                    Slog.e("OPBF", "mImportantUids change " + "ContentProviderConnection" + " app.uid = " + app.uid
                        + " client = " + client.uid);
                }
            }
        }
    }

    public void clearImportantUids() {
        mImportantUids.clear();
    }

    /**
     * The change event fires only when the set differs from the last reported snapshot. The event
     * is sent before the snapshot is replaced.
     */
    public void updateLastImportantUidsIfNeeded() {
        if(sIsSupport && !mImportantUids.equals(mLastImportantUids)) {
            myLog(2, "mImportantUids change" + " mLastImportantUids =" +
                    mLastImportantUids + " mImportantUids = " + mImportantUids);
            // The live set is passed on, not a copy.
            importantUidChangeEvent(mImportantUids);
            mLastImportantUids.clear();
            // The snapshot copies the elements, so a later clearImportantUids does not empty it.
            mLastImportantUids.addAll(mImportantUids);
        }
    }

}
