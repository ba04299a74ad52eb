/*
 * Answers per-uid data usage queries over an interval by delegating to a static
 * SemNetworkStatsService helper, passing along the INetworkStatsService it was given. The
 * constructor also starts a handler thread, but UrspNetStatsHandler has no message cases and only
 * logs whatever it receives. getIntervalUsageForUrsp therefore runs entirely on the caller's
 * thread.
 */
package com.android.server.net;

import android.content.Context;
import android.net.INetworkStatsService;
import android.net.SemNetworkStatsService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

public final class UrspNetworkStatsService extends Handler {
    private static final String TAG = "UrspNetworkStatsService";
    private static final boolean DBG = true;
    private static final boolean VDBG = true;

    private Context mContext;
    private Handler mHandler;
    private final INetworkStatsService mNetworkStats;

    public UrspNetworkStatsService(Context context, INetworkStatsService networkStats) {
        log("start UrspNetworkStatsService");

        mContext = context;
        mNetworkStats = networkStats;

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            mHandler = new UrspNetStatsHandler(looper);
        } else {
            logn("handlerThread.getLooper() returned null");
        }
    }

    private class UrspNetStatsHandler extends Handler {
        UrspNetStatsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            log("handleMessage: " + msg);
            switch (msg.what) {
                default:
                    log("default case");
                    break;
            }
        }
    }
    protected static void log(String s) {if (DBG) Log.d(TAG, s);}
    protected static void logn(String s) {Log.d(TAG, s);}

    /**
     * Blocks on the delegated call. On RemoteException it logs and returns 0, the same value an
     * interval with no usage would give.
     */
    public long getIntervalUsageForUrsp(int network_type, String subscriberId, int uid, long start, long end) {
        try {
            return SemNetworkStatsService.getIntervalUsageForUrsp(mNetworkStats, network_type, subscriberId, uid, start, end);
        } catch (RemoteException e) {
            log("getIntervalUsageForUrsp exception");
        }
        return 0;
    }
}
