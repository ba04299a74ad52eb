/*
 * Implements the IBroadcast hook interface by forwarding each broadcast-queue event to helper
 * singletons. Queueing, skipping, SMS receiver adjustment and dump requests go to
 * OPIntelligentBroadcastManager, and receiver statistics go to OPBroadcastDataCollector. Feature
 * switches are read from OPVIPBroadcastController. init must run first, since it creates the
 * shared background thread whose looper the speed and CPU load monitors use for their sampling
 * handlers. Most forwarding methods wrap the call in a debugTraceBegin/debugTraceEnd pair, so each
 * delegation shows up as one trace section.
 */
package com.android.server.am;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.android.server.ServiceThread;

import java.io.PrintWriter;
import java.util.List;

public class OPBroadcast implements IBroadcast {
    private static final String TAG = "OPBroadcast";
    /**
     * Static and package-visible so the monitors' constructors can take its looper; it stays null
     * until init runs.
     */
    static ServiceThread sThread = null;

    @Override
    public void init() {
        Slogger.i(TAG, "OPBroadcast init");
        // The thread is created only once, so repeated init calls reuse it instead of starting a
        // second handler thread.
        if (sThread == null) {
            // Background priority keeps sampling work below foreground threads; the last argument
            // is ServiceThread's allowIo flag, here false.
            sThread = new ServiceThread("OP-BroadcastHandler", Process.THREAD_PRIORITY_BACKGROUND, false /* allowIo */);
            sThread.start();
        }
        // CPU load sampling starts only when the delay strategy is enabled, and only after the
        // thread exists, because the monitor's constructor needs its looper.
        if (OPVIPBroadcastController.isEnableDelayStrategy()) {
            OPSystemCpuLoadMonitor.getInstance().init();
        }
    }

    @Override
    public void init(ActivityManagerService ams) {
        Slogger.i(TAG, "OPBroadcast init for OPIntelligentBroadcastManager");
        // This overload only readies the broadcast manager with the activity manager service; it
        // does not create the thread.
        OPIntelligentBroadcastManager.getInstance().init(ams);
    }

    @Override
    public void enqueueBroadcastLocked(boolean isOrder, BroadcastRecord r) {
        Slogger.debug(TAG, "enqueueBroadcastLocked isOrder = "+isOrder + " r = " + r.toString());
        Slogger.debugTraceBegin("op-enqueueBroadcastLocked");
        OPIntelligentBroadcastManager.getInstance().enqueueBroadcastLocked(isOrder, r);
        Slogger.debugTraceEnd();
    }

    @Override
    public void speedMonitor(boolean isdequeue, int count) {
        // When the delay strategy is off, the speed monitor is never reached, so its singleton is
        // not built and no sampling starts. The first forwarded call builds it, which also begins
        // sampling.
        if (OPVIPBroadcastController.isEnableDelayStrategy()) {
            Slogger.debug(TAG, "speedMonitor");
            OPBRPorcessSpeedMonitor.getInstance().speedMonitor(isdequeue, count);
        }
    }

    @Override
    public void processParallelBroadcastLocked() {
        Slogger.debug(TAG, "processParallelBroadcastLocked");
        Slogger.debugTraceBegin("op-enqueueBroadcastLocked");
        OPIntelligentBroadcastManager.getInstance().processParallelBroadcastLocked();
        Slogger.debugTraceEnd();
    }

    @Override
    public void dumpsys(String cmd, PrintWriter pw) {
        Slogger.i(TAG, "dumpsys");
        OPIntelligentBroadcastManager.getInstance().dumpsys(cmd, pw);
    }

    @Override
    public void processOrderedBroadcastForPriorityLocked(BroadcastRecord broadcastRecord, int numReceivers) {
        Slogger.debug(TAG, "processOrderedBroadcastLockedForTop");
        Slogger.debugTraceBegin("op-processOrderedBroadcastLockedForTop");
        OPIntelligentBroadcastManager.getInstance().processOrderedBroadcastForPriorityLocked(broadcastRecord, numReceivers);
        Slogger.debugTraceEnd();
    }

    @Override
    public void adjustIfAppNotExist(BroadcastRecord broadcastRecord) {
        Slogger.debug(TAG, "adjustIfAppNotExist");
        Slogger.debugTraceBegin("op-adjustIfAppNotExist");
        OPIntelligentBroadcastManager.getInstance().adjustIfAppNotExist(broadcastRecord);
        Slogger.debugTraceEnd();
    }

    @Override
    public List adjustReceiverListForSMS(List receivers, Intent intent) {
        Slogger.debug(TAG, "adjustReceiverListForSMS");
        Slogger.debugTraceBegin("op-adjustReceiverListForSMS");
        // The list comes from the manager and is passed back unchanged.
        List result = OPIntelligentBroadcastManager.getInstance().adjustReceiverListForSMS(receivers, intent);
        Slogger.debugTraceEnd();
        return result;
    }

    @Override
    public void updateRcvInfo(int scenes, String packageName, String actionName, long receiverTookTime,
                              long timeFromSendtorcv, String appVersionCode, int queueFlag) {
        Slogger.debug(TAG, "updateRcvInfo");
        Slogger.debugTraceBegin("op-updateRcvInfo");
        OPBroadcastDataCollector.getInstance().updateRcvInfo(scenes, packageName, actionName, receiverTookTime, timeFromSendtorcv,
                appVersionCode, queueFlag);
        Slogger.debugTraceEnd();
    }

    @Override
    public void updateReceiverCount() {
        Slogger.debug(TAG, "updateReceiverCount");
        Slogger.debugTraceBegin("op-updateReceiverCount");
        OPBroadcastDataCollector.getInstance().updateReceiverCount();
        Slogger.debugTraceEnd();
    }

    @Override
    public void updateAnrCount() {
        Slogger.debug(TAG, "updateAnrCount");
        // Unlike the neighbouring forwarders, this one has no trace section.
        OPBroadcastDataCollector.getInstance().updateAnrCount();
    }

    @Override
    public void systemReady(Context context) {
        Slogger.i(TAG, "systemReady");
        OPIntelligentBroadcastManager.getInstance().systemReady(context);
    }

    @Override
    public boolean skipBroadcastLocked(BroadcastQueue queue, ProcessRecord app, BroadcastRecord r) {
        Slogger.debug(TAG, "skipBroadcastLocked1");
        Slogger.debugTraceBegin("op-skipBroadcastLocked1");
        // There are two skip overloads, one taking a process record and one taking a registered
        // filter. Each calls the matching static check and passes its result through unchanged.
        boolean result = OPIntelligentBroadcastManager.skipBroadcastLocked(queue, app, r);
        Slogger.debugTraceEnd();
        return result;
    }

    @Override
    public boolean skipBroadcastLocked(BroadcastFilter filter, BroadcastRecord r, boolean ordered) {
        Slogger.debug(TAG, "skipBroadcastLocked2");
        Slogger.debugTraceBegin("op-skipBroadcastLocked2");
        boolean result = OPIntelligentBroadcastManager.skipBroadcastLocked(filter, r, ordered);
        Slogger.debugTraceEnd();
        return result;
    }

    @Override
    public boolean isEnableDelayStrategy() {
        Slogger.debug(TAG, "isEnableDelayStrategy");
        // Both flag queries go straight to the controller on every call, with no cached value
        // here.
        return OPVIPBroadcastController.isEnableDelayStrategy();
    }

    @Override
    public boolean isEnableFeature() {
        Slogger.debug(TAG, "isEnableFeature");
        return OPVIPBroadcastController.isEnableFeature();
    }
}
