/*
 * Decides, per CPU load and broadcast-processing speed reading, which of the extra broadcast
 * queues (index 3 onward) have their parallel broadcasts flushed now and which are held back for a
 * few seconds. processBroadcast is the entry point: it first pulls out broadcasts whose target app
 * qualifies for immediate delivery, then computes a cut-off index from lookup tables. It flushes
 * every queue from 3 up to that index and handles the rest by delay count. Delayed queues get a
 * ScheduleRunnable posted on the handler that later calls scheduleBroadcastsLocked. getInstance
 * and then init must run before processBroadcast, since the handler and the runnable map come from
 * init.
 */
package com.android.server.am;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ApplicationInfoExt;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;

class OpBroadcastDelayStrategy {

    private static final String TAG = "OpBroadcastDelayStrategy";

    ActivityManagerService mAms;

    /**
     * Queue cut-off per speed type, used when speed is not NORMAL: NORMAL 2, SLOW 4, SLOWER 6,
     * SLOWEST 8, so slower processing flushes more queues.
     */
    private HashMap<OPBRPorcessSpeedMonitor.ProcessBRSpeedType, Integer> mSpeedLengthMap = new HashMap();

    /**
     * Queue cut-off per load type: LOW 8 down to VERYHIGH 2, so higher load flushes fewer queues
     * and delays more.
     */
    private HashMap<OPSystemCpuLoadMonitor.SystemLoadType, Integer> mLoadLengthMap = new HashMap();

    private Handler mHandler;

    private boolean mRecheckScheduled = false;

    /**
     * One runnable per queue name, created in initScheduleMap for indexes 3 and up;
     * removeCallbacks and scheduleDelayCheckLocked look queues up here by mQueueName.
     */
    private HashMap<String, ScheduleRunnable> mScheduleRunnableMap = new HashMap();

    /**
     * Highest queue index flushed by the last load or speed pass; queues above it are delayed or
     * checked against the max delay count.
     */
    private int mCurSpeedLength = 0;

    /**
     * Holds the speed type from the processBroadcast call before the latest one; it is only
     * written here.
     */
    OPBRPorcessSpeedMonitor.ProcessBRSpeedType mLastSpeedType = OPBRPorcessSpeedMonitor.ProcessBRSpeedType.NORMAL;

    OPBRPorcessSpeedMonitor.ProcessBRSpeedType mCurSpeedType = OPBRPorcessSpeedMonitor.ProcessBRSpeedType.NORMAL;

    /**
     * Last load type seen; the speed path and getSpeedlength read it, so a speed update is judged
     * against the previous load reading.
     */
    OPSystemCpuLoadMonitor.SystemLoadType mCurSystemLoadType = OPSystemCpuLoadMonitor.SystemLoadType.UNKNOW;

    private boolean mIsFirstUpdate = false;

    /**
     * Guards the mCur* fields and mCurSpeedLength; processBroadcast takes it after the ams lock,
     * and the load and speed passes take it inside the ams lock.
     */
    private static Object sLock = new Object();

    /**
     * Holder idiom: the instance and its two lookup tables are built on the first getInstance
     * call, thread-safely through class initialization.
     */
    private static class SingletonHoler {
        private static OpBroadcastDelayStrategy instance = new OpBroadcastDelayStrategy();
    }

    public static OpBroadcastDelayStrategy getInstance(){
        return SingletonHoler.instance;
    }

    private OpBroadcastDelayStrategy() {
        initLoadLengthMap();
        initSpeedLengthMap();
    }

    /**
     * Must be called once before processBroadcast; without it mHandler is null and the runnable
     * map is empty.
     */
    public void init(Handler handler, ActivityManagerService ams) {
        mHandler = handler;
        mAms = ams;
        initScheduleMap(ams);
    }

    private void initScheduleMap(ActivityManagerService ams) {
        Slogger.i(TAG, "initScheduleMap");
        // Starts at 3 to match every other loop here, so only queues from index 3 get a runnable.
        for (int i = 3; i < OpBroadcastQueue.of(ams).length; i++) {
            mScheduleRunnableMap.put(OpBroadcastQueue.of(ams)[i].mQueueName, new ScheduleRunnable(OpBroadcastQueue.of(ams)[i]));
        }
    }

    /**
     * Deferred recheck for one queue; recheckScheduled is true while a post is pending so
     * scheduleDelayCheckLocked does not post twice.
     */
    private class ScheduleRunnable implements Runnable {
        boolean recheckScheduled = false;
        OpBroadcastQueue queue;

        public ScheduleRunnable(OpBroadcastQueue q) {
            queue = q;
        }

        public void run() {
            if (recheckScheduled) {
                Slogger.debug(TAG, "recheck of delay broadcastqueue = "
                        + queue.mQueueName + " queue.mDelayCount = "
                        + queue.mDelayCount);
                // Cleared before rescheduling so a later startDelay can post a fresh recheck.
                recheckScheduled = false;
                queue.scheduleBroadcastsLocked();
            }
        }
    }

    /**
     * Special apps are always handled first; then only one dimension is recomputed, chosen by
     * isForLoad, and the other dimension comes from the stored state of earlier calls. The passed
     * load and speed types are saved only after the pass, under sLock.
     */
    public void processBroadcast(ActivityManagerService ams, OPSystemCpuLoadMonitor.SystemLoadType loadType, OPBRPorcessSpeedMonitor.ProcessBRSpeedType speedType, boolean isForLoad) {
        synchronized (ams) {
            Slogger.debug(TAG, "processBroadcast loadType = " + loadType.value()
                    + " speedType = " + speedType.value() + " isForLoad = " + isForLoad);

            //first check if there are any special apps
            processParallelBroadcastForSpecialLocked(ams);

            if (isForLoad) {
                processParallelBroadcastForLoadLocked(ams, loadType);
            } else {
                processParallelBroadcastForSpeedLocked(ams, speedType);
            }
        }
        // Runs after the pass, so the pass just done saw the previous mCurSpeedType or
        // mCurSystemLoadType, not the values passed in.
        synchronized (sLock) {
            mCurSystemLoadType = loadType;
            mLastSpeedType = mCurSpeedType;
            mCurSpeedType = speedType;
        }
    }

    private void initLoadLengthMap() {
        Slogger.i(TAG, "initLoadLengthMap");
        mLoadLengthMap.put(OPSystemCpuLoadMonitor.SystemLoadType.LOW, 8);
        mLoadLengthMap.put(OPSystemCpuLoadMonitor.SystemLoadType.MEDIMU, 6);
        mLoadLengthMap.put(OPSystemCpuLoadMonitor.SystemLoadType.HIGH, 4);
        mLoadLengthMap.put(OPSystemCpuLoadMonitor.SystemLoadType.VERYHIGH, 2);
    }

    private void initSpeedLengthMap() {
        Slogger.i(TAG, "initSpeedLengthMap");
        mSpeedLengthMap.put(OPBRPorcessSpeedMonitor.ProcessBRSpeedType.NORMAL, 2);
        mSpeedLengthMap.put(OPBRPorcessSpeedMonitor.ProcessBRSpeedType.SLOW, 4);
        mSpeedLengthMap.put(OPBRPorcessSpeedMonitor.ProcessBRSpeedType.SLOWER, 6);
        mSpeedLengthMap.put(OPBRPorcessSpeedMonitor.ProcessBRSpeedType.SLOWEST, 8);
    }

    /**
     * Picks the cut-off from load when speed is NORMAL, else from speed. Example: UNKNOW load with
     * UNKNOW speed becomes LOW and NORMAL, giving 8. HIGH load with SLOWER speed gives 6, or 8 if
     * the stored load is at or below LOW.
     */
    private int getBroadcastArrayLength(OPSystemCpuLoadMonitor.SystemLoadType loadType, OPBRPorcessSpeedMonitor.ProcessBRSpeedType speedType) {

        int length = 0;

        OPBRPorcessSpeedMonitor.ProcessBRSpeedType tmpSpeedType;

        OPSystemCpuLoadMonitor.SystemLoadType tmpLoadType;
        // UNKNOW has no entry in mLoadLengthMap; mapping it to LOW keeps the unboxing lookup in
        // getLoadlength from hitting a missing key.
        if (OPSystemCpuLoadMonitor.SystemLoadType.UNKNOW.equals(loadType)) {
            tmpLoadType = OPSystemCpuLoadMonitor.SystemLoadType.LOW;
        } else {
            tmpLoadType = loadType;
        }

        if (OPBRPorcessSpeedMonitor.ProcessBRSpeedType.UNKNOW.equals(speedType)) {
            tmpSpeedType = OPBRPorcessSpeedMonitor.ProcessBRSpeedType.NORMAL;
        } else {
            tmpSpeedType = speedType;
        }

        if(tmpSpeedType.equals(OPBRPorcessSpeedMonitor.ProcessBRSpeedType.NORMAL)) {
            length = getLoadlength(tmpLoadType);
        } else {
            length = getSpeedlength(tmpSpeedType);
        }

        return length;

    }

    /**
     * Flushes queues 3..cut-off and delays the queues above it. Example: cut-off 4 on a 10-queue
     * array flushes 3 and 4 and delays 5 through 9. A cut-off of 2 flushes nothing.
     */
    private void processParallelBroadcastForLoadLocked(ActivityManagerService ams, OPSystemCpuLoadMonitor.SystemLoadType loadType) {
        synchronized (sLock) {
            Slogger.debug(TAG, "processParallelBroadcastForLoadLocked before mCurSpeedLength = " + mCurSpeedLength);
            Slogger.debugTraceBegin("op-processParallelBroadcastForLoadLocked");
            // Uses the speed type stored by an earlier call together with the new load type.
            mCurSpeedLength = getBroadcastArrayLength(loadType, mCurSpeedType);
            Slogger.debug(TAG, "processParallelBroadcastForLoadLocked after mCurSpeedLength = " + mCurSpeedLength);
            // Cancels any pending recheck first so a posted runnable does not reschedule a queue
            // that is being drained now.
            for (int i = 3; i <= mCurSpeedLength; i++) {
                removeCallbacks(ams, i);
                if (OpBroadcastQueue.of(ams)[i].mDelayUntil != 0) {
                    OpBroadcastQueue.of(ams)[i].resetDelay();
                    Slogger.debug(TAG, "processParallelBroadcastForLoadLocked resetDelay deferred"
                            + " queue = " + OpBroadcastQueue.of(ams)[i].mQueueName
                            + " ms.mBroadcastQueues[i].mDelayUntil " + OpBroadcastQueue.of(ams)[i].mDelayUntil);
                }
                deliverToRegisteredReceiverLocked(ams, i);
            }

            // Queues held past the max delay count are drained here but still go through
            // startDelay below, which increments their count again.
            for (int j = (mCurSpeedLength + 1); j < OpBroadcastQueue.of(ams).length; j++) {
                if (OpBroadcastQueue.of(ams)[j].mDelayCount > OPVIPBroadcastController.getMaxDelayCount()) {
                    removeCallbacks(ams, j);
                    if (OpBroadcastQueue.of(ams)[j].mDelayUntil != 0) {
                        OpBroadcastQueue.of(ams)[j].resetDelay();
                        Slogger.debug(TAG, "processParallelBroadcastForLoadLocked resetDelay deferred"
                                + " queue = " + OpBroadcastQueue.of(ams)[j].mQueueName + " because is"
                                + " delay count bigger than = " + OPVIPBroadcastController.getMaxDelayCount());
                    }
                    deliverToRegisteredReceiverLocked(ams, j);
                }
                // Queue names containing "fg" get the shorter 5 s delay in startDelay; all others
                // get 15 s.
                boolean isFgQueue = OpBroadcastQueue.of(ams)[j].mQueueName.contains("fg") ? true : false;
                Slogger.debug(TAG, "processParallelBroadcastForLoadLocked startDelay queue = " + OpBroadcastQueue.of(ams)[j].mQueueName);
                startDelay(OpBroadcastQueue.of(ams)[j], isFgQueue, j);
            }

            Slogger.debugTraceEnd();
        }
    }

    /**
     * Drains the whole parallel list of queue i, stamping dispatch times and delivering each
     * record to its first receiver only, cast to BroadcastFilter. Records with no receivers still
     * go to history.
     */
    private void deliverToRegisteredReceiverLocked(ActivityManagerService ams, int i) {
        Slogger.debugTraceBegin("op-deliverToRegisteredReceiverLocked");
        while (OpBroadcastQueue.of(ams)[i].mParallelBroadcasts.size() > 0) {
            BroadcastRecord r = OpBroadcastQueue.of(ams)[i].mParallelBroadcasts.remove(0);
            r.dispatchTime = SystemClock.uptimeMillis();
            r.dispatchClockTime = System.currentTimeMillis();

            final int N = r.receivers.size();

            if (N > 0) {
                Object target = r.receivers.get(0);
                OpBroadcastQueue.of(ams)[i].deliverToRegisteredReceiverLocked(r, (BroadcastFilter) target, false, 0);
                Slogger.d(TAG, "Delivering non-ordered on [" + OpBroadcastQueue.of(ams)[i].mQueueName + "] to registered "
                        + target + ":" + r);
            }
            OpBroadcastQueue.of(ams)[i].addBroadcastToHistoryLocked(r);
            Slogger.d(TAG, "Done with parallel broadcast [" + OpBroadcastQueue.of(ams)[i].mQueueName + "] " + r);
        }

        Slogger.debugTraceEnd();
    }

    /**
     * Unboxes the table value; callers pass only LOW, MEDIMU, HIGH or VERYHIGH, because UNKNOW is
     * mapped to LOW first.
     */
    private int getLoadlength(OPSystemCpuLoadMonitor.SystemLoadType loadType) {
        int lengthNeedToProcess = mLoadLengthMap.get(loadType);
        return lengthNeedToProcess;
    }

    /**
     * Any stored load at or below LOW's value overrides the table with 8, so light load flushes as
     * many queues as possible whatever the speed. This reads the field, not the load type the
     * caller mapped.
     */
    private int getSpeedlength(OPBRPorcessSpeedMonitor.ProcessBRSpeedType speedType) {

        int lengthNeedToProcess = 0;
        if (mCurSystemLoadType.value() <= OPSystemCpuLoadMonitor.SystemLoadType.LOW.value()) {
            lengthNeedToProcess = 8;
        } else {
            lengthNeedToProcess = mSpeedLengthMap.get(speedType);
        }
        return lengthNeedToProcess;
    }

    /**
     * Same flush as the load pass, but it does not call startDelay on queues above the cut-off;
     * only those past the max delay count are drained.
     */
    private void processParallelBroadcastForSpeedLocked(ActivityManagerService ams,
               OPBRPorcessSpeedMonitor.ProcessBRSpeedType speedType){

        synchronized (sLock) {

            Slogger.debugTraceBegin("op-processParallelBroadcastForSpeedLocked");

            // Uses the load type stored by an earlier call together with the new speed type.
            mCurSpeedLength = getBroadcastArrayLength(mCurSystemLoadType, speedType);

            Slogger.debug(TAG, "processParallelBroadcastForSpeedLocked mCurSpeedLength = " + mCurSpeedLength
                    + " speedType = " + speedType.value() + " mCurSystemLoadType = " + mCurSystemLoadType.value());

            for (int i = 3; i <= mCurSpeedLength; i++) {
                removeCallbacks(ams, i);

                if (OpBroadcastQueue.of(ams)[i].mDelayUntil != 0) {
                    OpBroadcastQueue.of(ams)[i].resetDelay();
                    Slogger.debug(TAG, "processParallelBroadcastForSpeedLocked resetDelay deferred queue = "
                            + OpBroadcastQueue.of(ams)[i].mQueueName + " OpBroadcastQueue.of(ams)[i].mDelayUntil = "
                            + OpBroadcastQueue.of(ams)[i].mDelayUntil);
                }

                // Inline form of deliverToRegisteredReceiverLocked, logged through debug instead
                // of d.
                while (OpBroadcastQueue.of(ams)[i].mParallelBroadcasts.size() > 0) {
                    BroadcastRecord r = OpBroadcastQueue.of(ams)[i].mParallelBroadcasts.remove(0);
                    r.dispatchTime = SystemClock.uptimeMillis();
                    r.dispatchClockTime = System.currentTimeMillis();

                    final int N = r.receivers.size();

                    if (N > 0) {
                        Object target = r.receivers.get(0);
                        OpBroadcastQueue.of(ams)[i].deliverToRegisteredReceiverLocked(r, (BroadcastFilter) target, false, 0);
                        Slogger.debug(TAG, "Delivering non-ordered on [" + OpBroadcastQueue.of(ams)[i].mQueueName + "] to registered "
                                + target + ":" + r);
                    }
                    OpBroadcastQueue.of(ams)[i].addBroadcastToHistoryLocked(r);
                    Slogger.debug(TAG, "Done with parallel broadcast [" + OpBroadcastQueue.of(ams)[i].mQueueName + "] " + r);
                }

            }

            // Queues at or under the max delay count are left with whatever delay they already
            // had.
            for (int j = (mCurSpeedLength + 1); j < OpBroadcastQueue.of(ams).length; j++) {
                if (OpBroadcastQueue.of(ams)[j].mDelayCount > OPVIPBroadcastController.getMaxDelayCount()) {
                    removeCallbacks(ams, j);
                    if (OpBroadcastQueue.of(ams)[j].mDelayUntil != 0) {
                        OpBroadcastQueue.of(ams)[j].resetDelay();
                        Slogger.debug(TAG, "processParallelBroadcastForSpeedLocked resetDelay deferred"
                                + " queue = " + OpBroadcastQueue.of(ams)[j].mQueueName + " because is delay count bigger"
                                + " than = " + OPVIPBroadcastController.getMaxDelayCount());
                    }
                    deliverToRegisteredReceiverLocked(ams, j);
                }
            }

        }

        // Called outside the synchronized block, unlike the matching end call in the load pass.
        Slogger.debugTraceEnd();
    }

    /**
     * Scans every queue from 3 and delivers at once any parallel broadcast whose first receiver's
     * app is top, whitelisted or flagged by shouldDeliverRightNow, removing it from the list.
     */
    void processParallelBroadcastForSpecialLocked(ActivityManagerService ams) {
        Slogger.debug(TAG, "processParallelBroadcastForSpecial");
        Slogger.debugTraceBegin("op-processParallelBroadcastForSpecial");
        for (int i = 3; i < OpBroadcastQueue.of(ams).length; i++) {
            // Walks backwards so remove(j) only shifts entries already visited.
            for (int j = (OpBroadcastQueue.of(ams)[i].mParallelBroadcasts.size() - 1); j >= 0; j--) {
                BroadcastRecord r = OpBroadcastQueue.of(ams)[i].mParallelBroadcasts.get(j);
                final int N = r.receivers.size();
                String action = r.intent.getAction();
                if (N > 0) {
                    Object target = r.receivers.get(0);
                    ApplicationInfo applicationInfo = getApplicationInfo(target);
                    if (applicationInfo != null && (OPIntelligentBroadcastManager.getInstance().isTopApp(applicationInfo.packageName)
                            || OPVIPBroadcastController.isInWhiteList(applicationInfo.packageName)
                            || OPVIPBroadcastController.shouldDeliverRightNow(applicationInfo))) {
                        // Marks the app's ApplicationInfo with queue flag 1 before delivering.
                        ApplicationInfoExt.of(applicationInfo).setQueueFlags(1);
                        OpBroadcastQueue.of(ams)[i].mParallelBroadcasts.remove(j);
                        r.dispatchTime = SystemClock.uptimeMillis();
                        r.dispatchClockTime = System.currentTimeMillis();
                        OpBroadcastQueue.of(ams)[i].deliverToRegisteredReceiverLocked(r, (BroadcastFilter) target, false, 0);
                        Slogger.debug(TAG, "Delivering non-ordered on [" + OpBroadcastQueue.of(ams)[i].mQueueName + "] to registered "
                                + target + ":" + r + "for Special, App packageName = " + applicationInfo.packageName + " action = " + action);
                        OpBroadcastQueue.of(ams)[i].addBroadcastToHistoryLocked(r);
                    }
                }
            }
        }
        Slogger.debugTraceEnd();
    }

    /**
     * Returns null only for a BroadcastFilter whose receiver list has no process; anything that is
     * neither ActivityInfo nor BroadcastFilter is cast to ResolveInfo.
     */
    private ApplicationInfo getApplicationInfo(Object receiver) {
        ApplicationInfo applicationInfo = null;
        if (receiver instanceof ActivityInfo) {
            ActivityInfo info = (ActivityInfo) receiver;
            applicationInfo = info.applicationInfo;
        } else if (receiver instanceof BroadcastFilter) {
            BroadcastFilter filter = (BroadcastFilter) receiver;
            if (filter.receiverList.app != null) {
                applicationInfo = filter.receiverList.app.info;
            }
        } else {
            ResolveInfo rsvinfo = (ResolveInfo) receiver;
            applicationInfo = rsvinfo.activityInfo.applicationInfo;
        }
        return applicationInfo;
    }

    /**
     * Stamps the delay window in uptime millis under the queue's lock, bumps mDelayCount, then
     * posts the recheck. Example: now 100000 on a background queue gives mDelayUntil 115000.
     */
    public void startDelay(OpBroadcastQueue queue, boolean isfg, int queueItem) {
        synchronized (queue) {
            final long now = SystemClock.uptimeMillis();
            queue.mDelayedAt = now;

            if (isfg) {
                queue.mDelayedBy = 5000L;
            } else {
                queue.mDelayedBy = 15000L;
            }

            // Uptime base matches Handler.postAtTime, which schedules against
            // SystemClock.uptimeMillis.
            queue.mDelayUntil = now + queue.mDelayedBy;

            Slogger.debug(TAG, "startDelay queue = " + queue.mQueueName
                    + " queue.mDelayCount = " + queue.mDelayCount);
            // Counted on every delay; once it exceeds OPVIPBroadcastController.getMaxDelayCount()
            // the passes drain the queue instead.
            queue.mDelayCount++;

            if (Slogger.debugBroadcast) {
                for (int j = 0; j < queue.mParallelBroadcasts.size(); j++) {
                    BroadcastRecord r = queue.mParallelBroadcasts.get(j);
                    if (r != null && r.receivers != null) {
                        Slogger.debug(TAG, "r " + r.toString() + " receivers " + r.receivers);
                    }
                }
            }
            scheduleDelayCheckLocked(queue);
        }
    }

    /**
     * Posts nothing when the queue is empty or has no runnable (indexes below 3).
     */
    public void scheduleDelayCheckLocked(OpBroadcastQueue queue) {
        if (queue.mParallelBroadcasts.size() > 0) {
            ScheduleRunnable scheduleRunnable = mScheduleRunnableMap.get(queue.mQueueName);
            if (scheduleRunnable != null) {
                // Only one pending post per queue; a later startDelay before it fires keeps the
                // earlier time even though mDelayUntil moved.
                if (!scheduleRunnable.recheckScheduled) {
                    mHandler.removeCallbacks(scheduleRunnable);
                    Slogger.debug(TAG, "Scheduling deferred queue = " + queue.mQueueName
                            + " queue.mDelayCount = " + queue.mDelayCount + " recheck at "
                            + queue.mDelayUntil);
                    mHandler.postAtTime(scheduleRunnable, queue.mDelayUntil);
                    scheduleRunnable.recheckScheduled = true;
                }
            }
        }

    }

    /**
     * Expects a runnable for index i, so it is only called with indexes from 3 up.
     */
    private void removeCallbacks(ActivityManagerService ams, int i) {
        ScheduleRunnable scheduleRunnable = mScheduleRunnableMap.get(OpBroadcastQueue.of(ams)[i].mQueueName);
        // Clearing the flag lets scheduleDelayCheckLocked post again after this cancel.
        scheduleRunnable.recheckScheduled = false;
        mHandler.removeCallbacks(scheduleRunnable);
    }

}
