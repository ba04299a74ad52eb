/*
 * Returns fixed configuration strings looked up by rule type, operator name and a data key.
 * getServerInfo is a plain lookup that runs on the caller's thread. The handler thread started in
 * the constructor has no message cases and only logs what it receives.
 */
package com.android.server.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public final class UrspOperatorService extends Handler {
    private static final String TAG = "UrspOperatorService";
    private static final boolean DBG = true;
    private static final boolean VDBG = true;

    private Context mContext;
    private Handler mHandler;

    public UrspOperatorService(Context context) {
        log("start UrspOperatorService");

        mContext = context;

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            mHandler = new UrspOperatorHandler(looper);
        } else {
            logn("handlerThread.getLooper() returned null");
        }
    }

    private class UrspOperatorHandler extends Handler {
        UrspOperatorHandler(Looper looper) {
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
     * A string comes back only when ruleType is 1 and operator matches one specific literal. Each
     * of four operatorData keys then selects its own string, and every other combination returns
     * null. Calling equals on the literal means a null operator or key simply returns null instead
     * of throwing. Example: ruleType 1 with that operator and key getUsernameIV returns the fourth
     * string, while ruleType 0 with the same arguments returns null.
     */
    public String getServerInfo(int ruleType, String operator, String operatorData) {
        String ret;

        // rule type 1 is FOC
        if (ruleType == 1 && "KT".equals(operator)) {
            if ("getJsonBodyKey".equals(operatorData)) {
                ret = new String("PLACEHOLDER_KEY1");
            } else if ("getJsonBodyIV".equals(operatorData)) {
                ret = new String("PLACEHOLDER_IV_1");
            } else if ("getUsernameKey".equals(operatorData)) {
                ret = new String("PLACEHOLDER_KEY2");
            } else if ("getUsernameIV".equals(operatorData)) {
                ret = new String("PLACEHOLDER_IV_2");
            } else {
                ret = null;
            }
        } else {
            ret = null;
        }

        return ret;
    }
}
