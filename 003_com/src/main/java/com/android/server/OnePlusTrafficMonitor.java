/*
 * Watches per-uid network byte counts for the app in front and reports to AppRecordManagerService
 * when a uid starts or stops moving data, and when it starts or stops moving a lot of data. Each
 * change of foreground package queues an add message that creates a Traffic entry for the uid, or
 * resets its byte baseline if the uid is already tracked. Once schedulePerformPoll starts the
 * loop, updateUidsTraffic polls every entry and reschedules itself after mPerformPollTimeout for
 * as long as any uid still shows traffic. Every message runs on one handler looper. A broadcast
 * receiver that requires the DUMP permission can change the thresholds or log the current state.
 */
package com.android.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.ArrayMap;
import android.util.Slog;

import com.android.server.am.AppRecordManagerService;
import com.android.server.am.OnePlusBackgroundFrozenPolicy;

import java.util.HashMap;
import java.util.Map;

public class OnePlusTrafficMonitor implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    public static final String TAG = "OPTraffic";
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    private static final String PROP_DEBUG = "persist.sys.optraffic.debug";
    private static boolean sDebug = false;

    public static final boolean IN_USING = true;
    private static final int ERTRY_POINT = 1024;

    private int mPerformPollTimeout = 5000;
    /**
     * Bytes sent plus received in one poll interval. 341 * 1024 = 349184 bytes, which is about 68
     * KB/s at the default 5000 ms poll.
     */
    private long mTrafficThreshold = 341 * 1024;
    /**
     * 1200 * 1024 = 1228800 bytes per poll interval, above which a uid counts as high traffic.
     */
    private long mTrafficThresholdHigh = 1200 * 1024;
    private int mMaxCacheTimeout = 300 * 1000;

    /**
     * Number of low polls that the per-uid countdown in mUidSwitchCount starts from before the
     * high-traffic state is cleared.
     */
    private int mDefaultCount = 5;
    /**
     * Countdown per uid, keyed by uid rather than stored in Traffic. Removing a uid from
     * mUidTraffic leaves its entry here, so a uid that is added again starts from its old count.
     */
    private HashMap<Integer, Integer> mUidSwitchCount = new HashMap<Integer, Integer>();
    public static OnePlusTrafficMonitor mInstance;
    private boolean mNetworkTraceState = true;

    private Object mLock = new Object();
    private MyHandler mMyHandler;
    /**
     * Set while a poll loop is pending or running, so repeated schedulePerformPoll calls do not
     * start a second loop. updateUidsTraffic clears it once no uid has traffic.
     */
    private static boolean mTracing = false;
    /**
     * Guarded by its own monitor in the handler and in dump, not by mLock.
     */
    private static ArrayMap<Integer, Traffic> mUidTraffic = new ArrayMap<Integer, Traffic>();

    private static final int MSG_PERFORM_POLL = 1;
    private static final int MSG_ADD_UID = 2;
    private static final int MSG_REMOVE_UID = 3;
    private static final String ACTION_TEST = "com.traffic.action.test";

    public static synchronized OnePlusTrafficMonitor getInstance() {
        if (mInstance == null) {
            mInstance = new OnePlusTrafficMonitor();
        }
        return mInstance;
    }

    private OnePlusTrafficMonitor() {
        // The system property can turn on verbose logging, and falls back to off.
        sDebug = SystemProperties.getBoolean(PROP_DEBUG, sDebug);
        // Reuses the looper of the background frozen policy, so add, remove and poll messages run
        // one after another in the order they were sent.
        mMyHandler = new MyHandler(OnePlusBackgroundFrozenPolicy.getInstance().getLooper());
        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
    }

    @Override
    public void frontPackageChanged(String packageName, int uid, int pid, String lastPackageName,
                                    int lastUid, int lastPid) {
        if (sDebug) {
            Slog.d(TAG, "frontPackageChanged " + lastUid + ":" + lastPackageName + " => " + uid + ":" + packageName);
        }
        // The screen-off pseudo package is ignored, and every uid already tracked keeps its entry.
        if("SCREEN OFF".equals(packageName)){
            return;
        }
        // Every other foreground switch reaches here, even when the same uid comes back to the
        // front.
        addTrackUid(uid, packageName);
    }

    /**
     * Milliseconds between polls. Zero or negative values are ignored.
     */
    public void updateTimeout(int timeout) {
        if (timeout <= 0) {
            return;
        }
        mPerformPollTimeout = timeout;
    }

    public boolean isNetworkSpeedTracing() {
        return mNetworkTraceState;
    }

    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            if (!isNetworkSpeedTracing()) {
                return;
            }
            switch (msg.what) {
                case MSG_PERFORM_POLL: {
                    updateUidsTraffic();
                }
                break;
                case MSG_ADD_UID: {
                    int uid = msg.arg1;
                    String packageName = (String) msg.obj;
                    synchronized (mUidTraffic) {
                        Traffic traffic = mUidTraffic.get(uid);
                        if (traffic != null) {
                            if (sDebug) {
                                Slog.d(TAG, "reset uid " + uid + ", package=" + packageName);
                            }
                            // Only the byte baseline and start time are refreshed. isTraffic and
                            // isTrafficHigh keep their values until the next poll compares against
                            // the new baseline.
                            traffic.reset();
                        } else {
                            if (sDebug) {
                                Slog.d(TAG, "add uid " + uid + ", package=" + packageName);
                            }
                            traffic = new Traffic(uid, packageName);
                            mUidTraffic.put(uid, traffic);
                        }
                    }
                }
                break;
                case MSG_REMOVE_UID: {
                    int uid = msg.arg1;
                    synchronized (mUidTraffic) {
                        if (sDebug) {
                            Slog.d(TAG, "remove uid " + uid);
                        }
                        Traffic traffic = mUidTraffic.get(uid);
                        if (traffic != null) {
                            // Stop notes are sent before the entry is dropped, so
                            // AppRecordManagerService does not keep a started state that no poll
                            // would ever end.
                            if (traffic.isTraffic) {
                                AppRecordManagerService.getInstance().noteStopTraffic(uid, traffic.mPackageName);
                            }
                            if (traffic.isTrafficHigh) {
                                AppRecordManagerService.getInstance().noteStopTrafficHigh(uid, traffic.mPackageName);
                            }
                            mUidTraffic.remove(uid);
                        }
                    }
                }
                break;
            }
        }
    }

    public void updateTrafficThershold(long threshold) {
        if (threshold <= 0) {
            return;
        }
        synchronized (mLock) {
            mTrafficThreshold = threshold;
        }
    }

    /**
     * deta is the sum of bytes sent and received during one poll interval.
     */
    private boolean checkIfReachThreshold(long deta) {
        synchronized (mLock) {
            if (deta >= mTrafficThreshold) {
                return true;
            }
        }
        return false;
    }

    private boolean checkIfTrafficHigh(long deta) {
        synchronized (mLock) {
            if (deta >= mTrafficThresholdHigh) {
                return true;
            }
        }
        return false;
    }

    public void addTrackUid(int uid, String packageName) {
        // Handled on the handler looper, so a caller on any thread only queues the change.
        Message msg = new Message();
        msg.what = MSG_ADD_UID;
        msg.arg1 = uid;
        msg.obj = packageName;
        mMyHandler.sendMessage(msg);
    }

    public void removeTrackUid(int uid) {
        Message msg = new Message();
        msg.what = MSG_REMOVE_UID;
        msg.arg1 = uid;
        mMyHandler.sendMessage(msg);
    }

    private void updateUidsTraffic() {
        boolean hasTraffic = false;
        long now = SystemClock.elapsedRealtime();
        synchronized (mUidTraffic) {
            if (sDebug) {
                Slog.d(TAG, "updateUidsTraffic before size=" + mUidTraffic.size());
            }
            // hasTraffic ends up true if at least one entry is in the traffic or the high-traffic
            // state after its poll.
            for (Map.Entry<Integer, Traffic> entry : mUidTraffic.entrySet()) {
                Traffic traffic = entry.getValue();
                if (traffic.updateUidTrafficLocked()) {
                    if (!hasTraffic) {
                        hasTraffic = true;
                    }
                }
            }
            if (sDebug) {
                Slog.d(TAG, "updateUidsTraffic after size=" + mUidTraffic.size());
            }
        }
        // Wall time of the loop in ms. It is logged only on debuggable builds and only when it is
        // at least 5 ms.
        long expenditure = SystemClock.elapsedRealtime() - now;
        if (DEBUG_ONEPLUS && expenditure >= 5) {
            Slog.d(TAG, "updateUidsTraffic took " + expenditure + "ms.");
        }
        // When no uid has traffic, the loop ends and the next schedulePerformPoll call starts it
        // again with an immediate poll.
        if (!hasTraffic) {
            mTracing = false;
        } else {
            schedulePerformPollTimeout();
        }

    }

    public void schedulePerformPoll() {
        if (sDebug) {
            Slog.d(TAG, "schedulePerformPoll mTracing=" + mTracing + this);
        }
        // Only the first call while the loop is idle sends a poll. Later calls are ignored until
        // updateUidsTraffic clears mTracing.
        if (!mTracing) {
            mTracing = true;
            Message msg = new Message();
            msg.what = MSG_PERFORM_POLL;
            mMyHandler.sendMessage(msg);
        }
    }

    private void schedulePerformPollTimeout() {
        if (DEBUG_ONEPLUS) {
            Slog.d(TAG, "schedulePerformPollTimeout mTracing=" + mTracing);
        }
        Message msg = new Message();
        msg.what = MSG_PERFORM_POLL;
        // Removing any pending poll first keeps at most one delayed poll in the queue.
        mMyHandler.removeMessages(MSG_PERFORM_POLL);
        mMyHandler.sendMessageDelayed(msg, mPerformPollTimeout);
    }

    /**
     * Baseline byte counters for one uid, plus the two states last reported for it.
     */
    class Traffic {
        private int mUid;
        private String mPackageName;
        private long startTime;
        private long txBytes;
        private long rxBytes;
        private boolean isTraffic = false;
        private boolean isTrafficHigh = false;

        public Traffic(int uid, String packageName) {
            startTime = SystemClock.elapsedRealtime();
            mUid = uid;
            mPackageName = packageName;
            txBytes = TrafficStats.getUidTxBytes(uid);
            rxBytes = TrafficStats.getUidRxBytes(uid);
        }

        /**
         * Each call measures the bytes since the previous call and then moves the baseline
         * forward. For example, tx going from 1000000 to 1300000 and rx from 500000 to 600000
         * gives a delta of 400000, which reaches mTrafficThreshold but not mTrafficThresholdHigh.
         */
        public boolean updateUidTrafficLocked() {
            long nowTxBytes = TrafficStats.getUidTxBytes(mUid);
            long nowRxBytes = TrafficStats.getUidRxBytes(mUid);
            long deta_tx = nowTxBytes - txBytes;
            long deta_rx = nowRxBytes - rxBytes;
            txBytes = nowTxBytes;
            rxBytes = nowRxBytes;

            boolean traffic_high = checkIfTrafficHigh(deta_tx + deta_rx);

            // Leaving the high-traffic state only after mDefaultCount consecutive low polls
            if (isTrafficHigh != traffic_high) {
                // With mDefaultCount at 5, a high poll sets the count to 5. Low polls then lower
                // it 4, 3, 2, 1, 0, and the next low poll finds 0, resets it to 5 and reports the
                // stop.
                if (traffic_high) {
                    if (mUidSwitchCount.get(mUid) == null || mUidSwitchCount.get(mUid) != mDefaultCount) {
                        mUidSwitchCount.put(mUid, mDefaultCount);
                    }
                    isTrafficHigh = true;
                    AppRecordManagerService.getInstance().noteStartTrafficHigh(mUid, mPackageName);
                } else {
                    if (mUidSwitchCount.get(mUid) == 0) {
                        mUidSwitchCount.put(mUid, mDefaultCount);
                        isTrafficHigh = false;
                        AppRecordManagerService.getInstance().noteStopTrafficHigh(mUid, mPackageName);
                    } else {
                        int number = mUidSwitchCount.get(mUid) - 1;
                        if (number >= 0) {
                            mUidSwitchCount.put(mUid, number);
                        }
                    }
                }
            } else if (traffic_high && (mUidSwitchCount.get(mUid) == null || mUidSwitchCount.get(mUid) != mDefaultCount)) {
                mUidSwitchCount.put(mUid, mDefaultCount);
            }
            // Checked separately from the high state against the lower threshold, so a uid can be
            // in both states at once.
            if (checkIfReachThreshold(deta_tx + deta_rx)) {
                if (!isTraffic) {
                    isTraffic = true;
                    AppRecordManagerService.getInstance().noteStartTraffic(mUid, mPackageName);
                }
                if (DEBUG_ONEPLUS) {
                    Slog.d(TAG, "updateUidTrafficLocked " + mUid + " " + mPackageName
                            + ": incTx(" + deta_tx + "), incRx(" + deta_rx + ")"
                            + ", nowTx=" + nowTxBytes + ", nowRx=" + nowRxBytes);
                }

            } else {
                if (isTraffic) {
                    isTraffic = false;
                    AppRecordManagerService.getInstance().noteStopTraffic(mUid, mPackageName);
                }

            }
            // A false result from every entry is what stops the poll loop in updateUidsTraffic.
            return isTraffic || isTrafficHigh;
        }

        public void reset() {
            startTime = SystemClock.elapsedRealtime();
            txBytes = TrafficStats.getUidTxBytes(mUid);
            rxBytes = TrafficStats.getUidRxBytes(mUid);
        }
    }

    private BroadcastReceiver mGeneralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_TEST.equals(action)) {
                String code = intent.getStringExtra("code");
                try {
                    if ("dump".equals(code)) {
                        dump();
                    } else if (code == null) {
                        return;
                    } else if (code.startsWith("@cachetime@")) {
                        String sv = code.substring("@cachetime@".length());
                        mMaxCacheTimeout = Integer.parseInt(sv);
                    } else if (code.startsWith("@polltime@")) {
                        String sv = code.substring("@polltime@".length());
                        updateTimeout(Integer.parseInt(sv));
                    } else if (code.startsWith("@threshold@")) {
                        String sv = code.substring("@threshold@".length());
                        // The value is in KB. For example, "@threshold@400" gives 409600 bytes.
                        // This assignment does not take mLock, which updateTrafficThershold does.
                        mTrafficThreshold = Integer.parseInt(sv) * 1024;
                    } else if (code.startsWith("@thresholdhigh@")) {
                        String sv = code.substring("@thresholdhigh@".length());
                        mTrafficThresholdHigh = Integer.parseInt(sv) * 1024;
                    } else if (code.startsWith("@defaultcount@")) {
                        String sv = code.substring("@defaultcount@".length());
                        mDefaultCount = Integer.parseInt(sv);
                    }
                } catch (NumberFormatException e) {
                    Slog.w(TAG, "invalid code " + code);
                }
            }
        }
    };

    /**
     * Logs the tunables and, under the map's monitor, the uid, package, baseline bytes and start
     * time of each tracked entry.
     */
    private void dump() {
        Slog.d(TAG, " mMaxCacheTimeout = " + mMaxCacheTimeout + "ms");
        Slog.d(TAG, " mPerformPollTimeout = " + mPerformPollTimeout + "ms");
        Slog.d(TAG, " mTrafficThreshold = " + mTrafficThreshold + "byte");
        Slog.d(TAG, " mTrafficThresholdHigh = " + mTrafficThresholdHigh + "byte");
        Slog.d(TAG, " mDefaultCount = " + mDefaultCount);
        synchronized (mUidTraffic) {
            Slog.d(TAG, " mUidTraffic size=" + mUidTraffic.size());
            for (Traffic traffic : mUidTraffic.values()) {
                Slog.d(TAG, " traffic [" + traffic.mUid + ", " + traffic.mPackageName
                        + ", " + traffic.txBytes + ", " + traffic.rxBytes + ", time=" + traffic.startTime);
            }
        }
    }

    public void registerGeneralReceiver(Context context) {
        if (context == null) {
            Slog.e(TAG, "Fatal Exception # registerGeneralReceiver # mContext=null");
            return;
        }
        IntentFilter filter = new IntentFilter();
        // Highest priority for the test action. Senders must hold the DUMP permission.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(ACTION_TEST);
        context.registerReceiver(mGeneralReceiver, filter, android.Manifest.permission.DUMP, null);
    }
}
