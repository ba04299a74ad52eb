/*
 * Hooks the broadcast queue calls around enqueueing, dispatch and skipping, plus statistics and
 * dump entry points. updateRcvInfo, updateReceiverCount and updateAnrCount take the same arguments
 * as OPBroadcastDataCollector's methods of those names, which fold each report into per package
 * and action totals.
 */
package com.android.server.am;

import android.content.Context;
import android.content.Intent;
import java.io.PrintWriter;
import java.util.List;

/** The intelligent broadcast dispatch hooks as the broadcast queue calls them; OPBroadcast implements it. */
public interface IBroadcast {
    void init();
    void init(ActivityManagerService ams);
    void enqueueBroadcastLocked(boolean isOrder, BroadcastRecord r);
    void speedMonitor(boolean isdequeue, int count);
    void processParallelBroadcastLocked();
    void dumpsys(String cmd, PrintWriter pw);
    void processOrderedBroadcastForPriorityLocked(BroadcastRecord broadcastRecord, int numReceivers);
    void adjustIfAppNotExist(BroadcastRecord broadcastRecord);
    List adjustReceiverListForSMS(List receivers, Intent intent);
    void updateRcvInfo(int scenes, String packageName, String actionName, long receiverTookTime, long timeFromSendtorcv, String appVersionCode, int queueFlag);
    void updateReceiverCount();
    void updateAnrCount();
    void systemReady(Context context);
    /**
     * Two skip checks: one for a receiver reached through a queue and its process record, and one
     * for a registered filter with a flag for ordered delivery.
     */
    boolean skipBroadcastLocked(BroadcastQueue queue, ProcessRecord app, BroadcastRecord r);
    boolean skipBroadcastLocked(BroadcastFilter filter, BroadcastRecord r, boolean ordered);
    boolean isEnableDelayStrategy();
    boolean isEnableFeature();
}
