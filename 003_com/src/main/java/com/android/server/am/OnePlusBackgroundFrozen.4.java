package com.android.server.am;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.AtomicFile;
import android.util.Slog;
import android.util.Xml;

import com.android.server.OnePlusUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import org.xmlpull.v1.XmlSerializer;

/**
 * Tracks per-uid freeze state and listens for touch-window and front-package changes. The static
 * switches below are read once, when the class loads.
 */
public class OnePlusBackgroundFrozen implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener,OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener{
    //----memberVariables-----------------------------------------
    private static boolean sRecordReason = SystemProperties.getBoolean("persist.sys.opbf.recordreason",false);
    private static boolean sDebugFrozenHistory = SystemProperties.getBoolean("persist.sys.opbf.debug_frozenhistory",false);
    /**
     * Stays false here, so UidStateCache never creates a FrozenRecord unless this is changed.
     */
    private static boolean sStatistics = false;
    private static final String ENDLINE = System.getProperty("line.separator");

    /**
     * Day of month and time only, so persisted and logged timestamps carry no month or year.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("dd HH:mm:ss");
    private AtomicFile mPersistData = null;
    private HashSet<Integer> mThirdBindClients = new HashSet<Integer>();//collected third-bind client uids

    //--dumpCacheReason------------------------------------------------
    private void dumpCacheReason(int uid){
        myLog(1,"# dumpCacheReason # uid:" + uid + " begin--------------------");
        // Logs nothing per reason when the uid has no cache or reason recording is off.
        // lastReasons is only allocated when sRecordReason is set.
        UidStateCache cache = getSpecificUidCache(uid);
        if(cache != null && sRecordReason){
            // An empty last slot means the buffer has not wrapped, so only the first index slots
            // are filled. Once the last slot is filled, all slots are printed in array order.
            if(cache.lastReasons[cache.lastReasons.length-1] == null){
                for(int i = 0; i<cache.index; i++){
                    myLog(1,"# dumpCacheReason # uid:" + uid + " i:" + i + " reason:" + cache.lastReasons[i]);
                }
            }else{
                for(int i = 0; i<cache.lastReasons.length; i++){
                    myLog(1,"# dumpCacheReason # uid:" + uid + " i:" + i + " reason:" + cache.lastReasons[i]);
                }
            }
        }else{
            myLog(1,"# dumpCacheReason # uid:" + uid + " sRecordReason:" + sRecordReason);
        }
        myLog(1,"# dumpCacheReason # uid:" + uid + " end--------------------");
    }

    //--frozenAll-thawedAll--------------------------------------------------
    private void frozenAll(String exceptPkg){
        myLog(1,"# forced operation frozenAll # exceptPkg:" + exceptPkg);
        HashSet<UidStateCache> allCache = getAllUidCache();
        for(UidStateCache c : allCache){
            // A null exceptPkg applies the flags to every cache. Otherwise caches whose
            // packageName equals it are skipped. packageName starts as "", so equals() has a
            // non-null receiver unless a cache sets it to null.
            if(exceptPkg != null){
                if(!c.packageName.equals(exceptPkg)){
                    c.setFlag(0L,0L,0L);
                }
            }else{
                c.setFlag(0L,0L,0L);
            }
        }
    }

    private void thawedAll(){
        myLog(1,"# forced operation thawedAll #");
        HashSet<UidStateCache> allCache = getAllUidCache();
        for(UidStateCache c : allCache){
            c.setFlag(1L,0L,0L);
        }
    }

    private void setFlag(int uid, long flag1, long flag2, long flag3){
        myLog(1,"# setFlag # uid:" + uid + " flag1:" + Long.toHexString(flag1) + " flag2:" + Long.toHexString(flag2) + " flag3:" + Long.toHexString(flag3));
        UidStateCache cache = getSpecificUidCache(uid);
        // An unknown uid makes this a no-op, apart from the log line.
        if(cache != null){
            cache.setFlag(flag1,flag2,flag3);
        }
    }

    //---persistToDisk----------------------------------------
    private void persistToDisk(ArrayList<FrozenRecord> list){
        myLog(1,"# dumpTop # persistToDisk begin...");

        // Persisting is skipped without error when no backing file is set or no list is given.
        if(mPersistData == null){
            myLog(1,"# dumpTop # persistToDisk mPersistData is null, return");
            return;
        }

        if(list == null){
            myLog(1,"# dumpTop # persistToDisk list data is null, return");
            return;
        }

        XmlSerializer out = Xml.newSerializer();
        FileOutputStream fos = null;
        try{
            // AtomicFile writes to a separate file. Only finishWrite replaces the stored data, and
            // failWrite discards the partial write.
            fos = mPersistData.startWrite();
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            out.setOutput(bos, StandardCharsets.UTF_8.name());
            out.startDocument(null, true);
            out.text(ENDLINE);

            out.startTag(null, "OPBF");

            out.attribute(null, "dumpTime", mFormat.format(System.currentTimeMillis()));
            out.text(ENDLINE);

            FrozenRecord fr = null;
            for(int i = 0;i<list.size(); i++){
                fr = list.get(i);
                out.startTag(null,"frozenRecord");
                // The i attribute records the position in the given list, so the file keeps the
                // caller's order.
                out.attribute(null,"i",Integer.toString(i));
                out.attribute(null,"operated",Integer.toString(fr.operated));
                out.attribute(null,"ct",fr.createTime);
                out.attribute(null,"cs",Long.toString(fr.consumedTime));
                out.attribute(null,"uid",Integer.toString(fr.uid));
                out.attribute(null,"pkg",fr.pkgName);
                out.attribute(null,"cbt",fr.cacheBirthTime);
                out.endTag(null,"frozenRecord");
                out.text(ENDLINE);
            }

            out.endTag(null, "OPBF");
            out.text(ENDLINE);
            out.endDocument();

            fos.close();

            mPersistData.finishWrite(fos);
        }catch(Exception e){
            android.util.Slog.e("OPBF","persistToDisk Exception e:" + e);
            e.printStackTrace();
            // startWrite may throw before a stream exists. Only an opened stream can be rolled
            // back.
            if(fos != null){
                mPersistData.failWrite(fos);
            }
        }

        myLog(1,"# dumpTop # persistToDisk finished");
    }

    //--FrozenHistory-----------------------------------------
    class FrozenHistory{
        int uid = -1;
        String pkgName = "";
        /**
         * 0 means no window has started, a positive value is the start in seconds, and -1 means
         * the window has expired and no further history is started.
         */
        long initialTime = 0L; //seconds since boot; -1 once the history window expired
        String initialTimeString = "";
        ArrayList<String> history = new ArrayList<String>();
        UidStateCache cache = null;

        private FrozenHistory(UidStateCache tCache){
            uid = tCache.uid;
            pkgName = tCache.packageName;
            cache = tCache;
        }

        private void addHistory(String s){
            synchronized (this){
                history.add(s);
            }
        }

        private void setPackageName(String pkg){
            pkgName = pkg;
        }

        private void clear(){
            initialTime = 0L;
            initialTimeString = "";
        }

        private void initIfNeed(){
            // A window opens only while the cache is not frozen, and opening one drops the history
            // of the previous window.
            if(initialTime == 0L && !cache.getFreezeState()){
                long cur = SystemClock.elapsedRealtime();
                initialTime = cur / 1000L;
                initialTimeString = mFormat.format(System.currentTimeMillis());
                synchronized (this){
                    history.clear();
                }
                return;
            }
            if(initialTime == -1L){
                return;
            }
            // A window lasts 1440 seconds (24 minutes). Example: started at 1000 s, it expires at
            // any check after 2440 s. It then logs a closing entry, becomes -1 and dumps once.
            if(initialTime > 0L && SystemClock.elapsedRealtime() / 1000L - initialTime > 1440L){
                String cur = mFormat.format(System.currentTimeMillis());
                String his = cur + " m1:" + Long.toHexString(cache.totalStateMap1) + " switch to -1 for frozenHistory";
                addHistory(his);
                initialTime = -1L;
                dump();
            }
        }

        private void dump(){
            if(initialTime == 0L){
                return;
            }
            // System uids print nothing unless they are isolated.
            if(cache.systemFlag && !cache.isolated){
                return;
            }
            long duration = SystemClock.elapsedRealtime() / 1000L - initialTime;
            myLog(1,"# FrozenHistory # " + uid + " >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>begin");
            myLog(1,"# FrozenHistory # uid = " + uid + " pkg = " + pkgName + " init:" + initialTimeString + " initialTime:" + initialTime + " duration:" + duration + " state:" + cache.getFreezeState());
            // The full cache state is dumped only for an expired or overdue window, not while the
            // window is still running.
            if(initialTime == -1L || SystemClock.elapsedRealtime() / 1000L - initialTime > 1440L){
                cache.dumpCache(true, "FrozenHistory");
            }
            int i = 0;
            synchronized (this){
                for(String s : history){
                    myLog(1,"# FrozenHistory # i = " + i + " his = " + s);
                    i++;
                }
            }
            myLog(1,"# FrozenHistory # " + uid + " <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<end");
        }
    }

    //--FrozenRecord-----------------------------------------
    class FrozenRecord implements Comparable<FrozenRecord>{
        int uid = -1;
        String pkgName = "";
        String createTime = "";
        long createTimeRelative = 0L;
        long consumedTime = 0L;
        int operated = 0;
        String cacheBirthTime = "";

        private FrozenRecord(UidStateCache tCache){
            synchronized (this){
                uid = tCache.uid;
                pkgName = tCache.packageName;
                cacheBirthTime = tCache.birthTime;
                createTime = mFormat.format(System.currentTimeMillis());
                createTimeRelative = SystemClock.elapsedRealtime();
            }
        }

        private FrozenRecord(FrozenRecord tFr){
            // Locks the source so the copy is a consistent snapshot of it.
            synchronized (tFr){
                uid = tFr.uid;
                pkgName = tFr.pkgName;
                createTime = tFr.createTime;
                createTimeRelative = tFr.createTimeRelative;
                consumedTime = tFr.consumedTime;
                operated = tFr.operated;
                cacheBirthTime = tFr.cacheBirthTime;
            }
        }

        private void setPkgName(String tName){
            synchronized (this){
                pkgName = tName;
            }
        }

        private void operated(int tType){
            synchronized (this){
                // Measures the elapsed time before operated changes. Once operated is non-zero,
                // consumedTime stays fixed.
                updateConsumedTime();
                operated = tType;
            }
        }

        private void updateConsumedTime(){
            synchronized (this){
                // Only pending records (operated == 0) keep counting. Example: created at 5000 ms
                // elapsed and checked at 5800 ms gives 800.
                if(operated == 0){
                    consumedTime = SystemClock.elapsedRealtime() - createTimeRelative;
                }
            }
        }

        /**
         * This overloads rather than overrides Object.equals, so collection methods such as
         * remove() still compare by identity. Only isContain uses this test, matching on creation
         * instant and uid.
         */
        private boolean equals(FrozenRecord tFr){
            if(tFr == null){
                return false;
            }
            if(createTimeRelative == tFr.createTimeRelative && uid == tFr.uid){
                return true;
            }
            return false;
        }

        //longer consumed time sorts first
        @Override
        public int compareTo(FrozenRecord tAnother){
            synchronized (this){
                // Pending records are refreshed first, so the ranking reflects the time at this
                // call. Example: 500 ms against 200 ms returns -1, so the 500 ms record sorts
                // first.
                if(operated == 0){
                    updateConsumedTime();
                }
                if(tAnother.operated == 0){
                    tAnother.updateConsumedTime();
                }
                if(consumedTime < tAnother.consumedTime){
                    return 1;
                }
                if(consumedTime > tAnother.consumedTime){
                    return -1;
                }
                return 0;
            }
        }
    }

    //--TopHolder-----------------------------------------
    class TopHolder{
        int size = 0;
        ArrayList<FrozenRecord> list = new ArrayList<FrozenRecord>();

        private TopHolder(int tSize){
            synchronized (this){
                size = tSize;
                list = new ArrayList<FrozenRecord>();
            }
        }

        private void insert(FrozenRecord tFr){
            synchronized (this){
                // A record equal to one already held, by uid and creation instant, is ignored.
                if(!isContain(tFr)){
                    if(list.size() <= size){
                        if(tFr.operated == 0){
                            tFr.updateConsumedTime();
                        }
                        list.add(tFr);
                    }else{
                        //replace the record with the shortest consumed time
                        FrozenRecord minimum = findMinimum();
                        // The new record replaces the shortest one only when it has run strictly
                        // longer. Ties keep the existing record.
                        if(minimum != null && minimum.compareTo(tFr) > 0){
                            list.remove(minimum);
                            list.add(tFr);
                        }
                    }
                }
            }
        }

        private FrozenRecord findMinimum(){
            FrozenRecord record;
            synchronized (this){
                FrozenRecord minimum = null;
                if(list.size() > 0){
                    for(FrozenRecord fr : list){
                        if(minimum == null){
                            minimum = fr;
                            continue;
                        }
                        // The comparison is reversed, so this keeps the record with the shortest
                        // time. Example: 300, 100 and 200 ms yields the 100 ms record. An empty
                        // list yields null.
                        if(minimum.compareTo(fr) < 0){
                            minimum = fr;
                        }
                    }
                }
                record = minimum;
            }
            return record;
        }

        private ArrayList<FrozenRecord> sort(){
            ArrayList<FrozenRecord> ret;
            synchronized (this){
                // Sorts in place, longest first, then returns a copy so callers can iterate it
                // without holding this lock.
                Collections.sort(list);
                ret = new ArrayList<FrozenRecord>();
                ret.addAll(list);
            }
            return ret;
        }

        private boolean isContain(FrozenRecord tFr){
            synchronized (this){
                for(FrozenRecord fr : list){
                    if(fr != null && fr.equals(tFr)){
                        return true;
                    }
                }
                return false;
            }
        }
    }

    //-------------------------------------------
    class SystemUidStateCache{
        int uid = -1;

        HashSet<Integer> uidsNeedNotify = new HashSet<Integer>();

        private SystemUidStateCache(int tUid){
            synchronized (this){
                uid = tUid;
            }
        }

        //tNotifyUid == -2 notifies all
        private void notifyStateChange(String tReason, int tNotifyUid){
            // The set is copied and cleared under the lock, then check() runs without it. Each
            // registration therefore fires at most once.
            HashSet<Integer> temp = new HashSet<Integer>();
            synchronized (this){
                temp.addAll(uidsNeedNotify);
                if(tNotifyUid == -2){
                    uidsNeedNotify.clear();
                }else{
                    if(uidsNeedNotify.contains(tNotifyUid)){
                        uidsNeedNotify.remove(tNotifyUid);
                    }
                }
            }

            // Frozen caches are skipped, but they are still removed from the set above.
            if(tNotifyUid == -2){
                for(int iuid : temp){
                    final UidStateCache cache = getSpecificUidCache(iuid);
                    if(cache != null && !cache.getFreezeState()){
                        cache.check(addCauseId(tReason,"systemUid notifyStateChange NOTIFY_ALL", uid));
                    }
                }
            }else{
                if(temp.contains(tNotifyUid)){
                    final UidStateCache cache = getSpecificUidCache(tNotifyUid);
                    if(cache != null && !cache.getFreezeState()){
                        cache.check(addCauseId(tReason,"systemUid notifyStateChange", uid));
                    }
                }
            }
        }
    }

    //--flag-----------------------------------------------
    //perceptibleCheck
    //flag1--
    private static final long[] PERCEPT_MAP1 = {
        1L,
        2L,
        8L,
        16L,
        128L,
        8192L,
        16384L,
        32768L,
        65536L,
        256L,
        131072L,
    };
    private static final long PERCEPT_MAP1_MASK = initMaskForMap(PERCEPT_MAP1);

    //--UidStateCache----------------------------------------------------------------------------------------------
    class UidStateCache{
        //----consts-----------------------------------------
        private static final int DO_FREEZE = 1;
        private static final int DO_RESUME = 2;
        private static final int DO_NOTHING = 3;
        private static final int DO_EXCEPTION = 4;
        private static final int MAXIMUM_RETRY_TIMES = 4;
        //----member variables-----------------------------------------
        int uid = -1;
        String packageName = ""; 
        boolean systemFlag = false;
        boolean isolated = false;
        
        HashSet<Integer> pids = new HashSet<Integer>(); //all pids relevant to this uid
        HashMap<Integer,ProcessRecord> prs = new HashMap<Integer,ProcessRecord>(); //all prs relevant to this uid
        HashMap<Integer,Integer> providers = new HashMap<Integer,Integer>();

        boolean freeze = false;
        int boundUid = -1;
        boolean boundUidfreeze = false;
        HashSet<Integer> isolatedUids = new HashSet<Integer>();
        HashSet<Integer> uidsNeedNotify = new HashSet<Integer>();

        //thirdBind
        HashSet<String> virtualDevices = new HashSet<String>();
        HashSet<Integer> thirdBindedServers = new HashSet<Integer>(); //third-binded servers
        HashSet<Integer> thirdBindedClients = new HashSet<Integer>(); //third-binded clients
        int blockBindedUid = -1;
        int processState = 19;
        int deepBlockPoint = -1;
        int blockClientUid = -1; //client of this process cannot be frozen

        /**
         * Both budgets start at MAXIMUM_RETRY_TIMES (4).
         */
        int restRetryCount = MAXIMUM_RETRY_TIMES;
        int restResumeCount = MAXIMUM_RETRY_TIMES;

        HashSet<Integer> performingBroadcastPids = new HashSet<Integer>();
        HashSet<Integer> bumpServicePids = new HashSet<Integer>();
        
        FrozenRecord frozenRecord = null;
        FrozenHistory frozenHistory = null;

        //birthTime
        String birthTime = ""; //cache create time
        
        //lastReason
        String lastReason = "";
        String[] lastReasons = null;
        int index = 0;

        boolean thawing = false;

        boolean imperceptible = false;
        boolean firstFrozen = true;
        
        //----reservedFlag-----------------------------------------
        long totalStateMap1 = 0L;
        long totalStateMap2 = 0L;
        long totalStateMap3 = 0L;
        //----operationFlag-----------------------------------------
        boolean audio = false;
        boolean gps = false;
        boolean traffic = false;
        boolean trafficHigh = false;
        boolean download = false;
        boolean sensor = false;

        boolean foreground = false;

        boolean touchWindow = false;

        boolean important = false;
        boolean deviceIdleWhiteList = false; //uids in device idle white list
        boolean freezeWhiteList = false; //uids in freeze white list

        boolean performReceiveBroadcast = false;
        boolean bumpService = false;
        boolean foregroundSwitchProtect = false;
        boolean uidStateImportant = false;

        boolean contentNotifyResume = false;
        boolean mediaProjection = false;
        boolean holdVirtualDevice = false;

        boolean holdImportantProvider = false;
        boolean uidActive = false;
        //----init----------------------------------------------
        private UidStateCache(int tUid){
            synchronized(this){
                uid = tUid;
                birthTime = mFormat.format(System.currentTimeMillis());
                // The initial frozen state comes from the current state of the uid, not a default.
                setFreezeLocked(getUidFreezeState(uid));
                if(sRecordReason){
                    // Fixed ring of 23 reasons, present only while reason recording is on.
                    // dumpCacheReason relies on the last slot being null until it wraps.
                    lastReasons = new String[23];
                }
                if(sStatistics) {
                 frozenRecord = new FrozenRecord(this);
                }
                if(sDebugFrozenHistory) {
                    frozenHistory = new FrozenHistory(this);
                }
                if(isUidInImportantList(tUid)) {
                    setImportant(true);
                }
                if(isUidInDeviceIdleWhiteList(tUid)) {
                    setDeviceIdleWhiteList(true);
                }
                if(isUidInFrozenWhiteList(tUid)) {
                    setFreezeWhiteList(true);
                }
            }

            // Runs after this cache's lock is released, so other caches are looked up without it
            // held.
            updateThirdBindClients();
        }

        private void updateThirdBindClients(){
            HashSet<Integer> clients = new HashSet<Integer>();
            // Snapshot under the set's own lock, so the loop below does not hold it.
            synchronized (mThirdBindClients){
                clients.addAll(mThirdBindClients);
            }

            UidStateCache cache = null;
            for(int clientUid : clients){
                cache = getSpecificUidCache(clientUid);
                // Links client caches that already list this uid as a third-bind server.
                if(cache != null && cache.isUidCotainedInThirdBindedServers(uid)){
                    addThirdBindedClientUid(clientUid);
                }
            }
        }

        /**
         * Returns true when a client of a provider in this uid, in another uid, cannot be frozen.
         * As a side effect, it registers this uid for notification on each client cache it visits.
         */
        private boolean isUidProvidingOtherUnableFreezeProcesses(HashSet<Integer> tCoverUids){
            // A null set starts a new walk. The set collects the client uids visited, and a uid
            // already in it returns false.
            if(tCoverUids == null){
                tCoverUids = new HashSet<Integer>();
            }

            if(tCoverUids.contains(uid)){
                myLog(4,"isUidProvidingOtherUnableFreezeProcesses contain uid:" + uid + " return false");
                return false;
            }

            for(ProcessRecord app : prs.values()){
                // Processes with core system uids are not examined as providers.
                if(app == null || UserHandle.isCore(app.uid)){
                    continue;
                }

                if(app.pubProviders != null && app.pubProviders.size() > 0){//provider processes
                    for(int conni=0; conni<app.pubProviders.size(); conni++){//just for every provider
                        ContentProviderRecord c = app.pubProviders.valueAt(conni);
                        for(ContentProviderConnection sr : c.connections){//connected processes
                            if(sr != null){
                                // Clients in the same uid do not block freezing.
                                if(app.uid != sr.client.uid){//client in another uid
                                    int clientUid = sr.client.uid;
                                    tCoverUids.add(clientUid);
                                    UidStateCache cache = getSpecificUidCache(clientUid);
                                    if(cache != null){
                                        cache.addNotifyUid(app.uid);
                                        if(cache.isCanFreeze()){//cache can be frozen
                                            if(cache.isUidProvidingOtherUnableFreezeProcesses(tCoverUids)){
                                                myLog(4,"isUidProvidingOtherUnableFreezeProcesses cannot be frozen clientUid:" + clientUid + " |serverUid:" + uid + " return true");
                                                return true;
                                            }
                                        }else{//cache cannot be frozen
                                            myLog(4,"isUidProvidingOtherUnableFreezeProcesses there is a client process that cannot be frozen clientUid:" + clientUid + " |serverUid:" + uid + " return true");
                                            // Records the first blocking client found.
                                            blockClientUid = clientUid;
                                            return true;
                                        }
                                    }else{//no cache for the client
                                        //android system process as client -> cannot be blocked
                                        if(UserHandle.isCore(clientUid)){
                                            myLog(4,"isUidProvidingOtherUnableFreezeProcesses there is a system process as a client clientUid:" + clientUid + " |serverUid:" + uid + " return false");
                                            return false;
                                        }
                                    }

                                }
                            }
                        }

                    }
                }
            }
            myLog(4,"isUidProvidingOtherUnableFreezeProcesses uid:" + uid + " can freeze return false");
            return false;
        }
    }
}
