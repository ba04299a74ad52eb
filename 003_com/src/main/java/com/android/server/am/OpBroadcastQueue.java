package com.android.server.am;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One of the broadcast queues of the intelligent broadcast dispatch: it holds the parallel
 * broadcasts that were split per receiver (high used, system or third party apps; foreground or
 * background) until the delay strategy lets them go, and then hands each to Android 15's broadcast
 * queue, which delivers it. The activity manager keeps nine of them (of(ams)): 0 to 2 for its own
 * foreground, background and offload broadcasts, which are never held, and 3 to 8 for the split ones.
 */
class OpBroadcastQueue {
    private static final Map<ActivityManagerService, OpBroadcastQueue[]> sQueues = new WeakHashMap<>();
    private static final int MAX_HISTORY = 50;

    final ActivityManagerService mService;
    final Handler mHandler;
    final String mQueueName;
    final BroadcastConstants mConstants;
    final ArrayList<BroadcastRecord> mParallelBroadcasts = new ArrayList<>();
    final ArrayList<BroadcastRecord> mHistory = new ArrayList<>();
    long mDelayedAt;
    long mDelayedBy;
    /** Held broadcasts wait until this uptime; 0 while the queue is not delayed. */
    long mDelayUntil;
    int mDelayCount;

    OpBroadcastQueue(ActivityManagerService service, Handler handler, String name,
            BroadcastConstants constants, boolean allowDelayBehindServices) {
        mService = service;
        mHandler = handler;
        mQueueName = name;
        mConstants = constants;
    }

    /** The activity manager's nine queues (see the class comment). */
    static OpBroadcastQueue[] of(ActivityManagerService service) {
        synchronized (sQueues) {
            return sQueues.computeIfAbsent(service, s -> {
                OpBroadcastQueue[] queues = new OpBroadcastQueue[9];
                queues[0] = new OpBroadcastQueue(s, null, "foreground", null, false);
                queues[1] = new OpBroadcastQueue(s, null, "background", null, false);
                queues[2] = new OpBroadcastQueue(s, null, "offload", null, false);
                return queues;
            });
        }
    }

    /** Ends the delay: held broadcasts may go at the next scheduling. */
    void resetDelay() {
        mDelayUntil = 0;
        mDelayCount = 0;
    }

    /** Lets the held broadcasts go on the queue's handler once the delay is over. */
    void scheduleBroadcastsLocked() {
        mHandler.post(() -> {
            synchronized (mService) {
                if (SystemClock.uptimeMillis() < mDelayUntil) {
                    return;
                }
                while (mParallelBroadcasts.size() > 0) {
                    BroadcastRecord r = mParallelBroadcasts.remove(0);
                    if (r.receivers.size() > 0) {
                        deliverToRegisteredReceiverLocked(r, (BroadcastFilter) r.receivers.get(0), false, 0);
                    }
                    addBroadcastToHistoryLocked(r);
                }
            }
        });
    }

    /** Hands the one-receiver record to Android 15's broadcast queue, which delivers it. */
    void deliverToRegisteredReceiverLocked(BroadcastRecord r, BroadcastFilter filter, boolean ordered, int index) {
        mService.getBroadcastQueue().enqueueBroadcastLocked(r);
    }

    void addBroadcastToHistoryLocked(BroadcastRecord r) {
        mHistory.add(r);
        if (mHistory.size() > MAX_HISTORY) {
            mHistory.remove(0);
        }
    }
}
