/*
 * Pushes rule type 0 and rule type 1 settings to the native network layer through static
 * SemNetworkManagementService calls, and always makes those calls from its own handler thread.
 * Each public setter checks the rule type, packs its arguments into a Message (ints in arg1 and
 * arg2, uid arrays in obj) and posts it. UrspNmsHandler unpacks each code and calls the matching
 * private set method. Because all work passes through one looper, operations run one at a time in
 * posting order. An unsupported rule type produces only a log line.
 */
package com.android.server.net;

import android.content.Context;
import android.net.UrspManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.INetworkManagementService;
import android.os.Looper;
import android.os.Message;
import android.os.SemNetworkManagementService;
import android.os.RemoteException;
import android.util.Log;

public final class UrspNetworkManagementService extends Handler {
    private static final String TAG = "UrspNms";
    private static final boolean DBG = true;
    private static final boolean VDBG = true;

    /**
     * These codes share MSG_BASE with UrspConnectivityController, but they are only delivered to
     * UrspNmsHandler, so the equal values never meet.
     */
    private static final int MSG_BASE = 10000;
    private static final int MSG_SET_NETID_FOR_MDO = MSG_BASE + 1;
    private static final int MSG_SET_UID_RULE_FOR_MDO = MSG_BASE + 2;
    private static final int MSG_SET_NETID_FOR_FOC = MSG_BASE + 3;
    private static final int MSG_SET_STATE_FOR_FOC = MSG_BASE + 4;
    private static final int MSG_SET_UID_RULES_FOR_FOC = MSG_BASE + 5;

    private Context mContext;
    private Handler mHandler;
    private final INetworkManagementService mNetworkManager;

    public UrspNetworkManagementService(Context context, INetworkManagementService networkManager) {
        log("start UrspNetworkManagementService");

        mContext = context;
        mNetworkManager = networkManager;

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            mHandler = new UrspNmsHandler(looper);
        } else {
            logn("handlerThread.getLooper() returned null");
        }
    }

    private class UrspNmsHandler extends Handler {
        UrspNmsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            boolean apply;
            log("handleMessage: " + msg);
            switch (msg.what) {
                case MSG_SET_NETID_FOR_MDO: {
                    log("MSG_SET_NETID_FOR_MDO");
                    int netId = msg.arg1;
                    setUrspNetIdForMdo(netId);
                } break;
                case MSG_SET_UID_RULE_FOR_MDO: {
                    log("MSG_SET_UID_RULE_FOR_MDO");
                    int uid = msg.arg1;
                    apply = (msg.arg2 == 1) ? true : false;
                    setUrspUidForMdo(apply, uid);
                } break;
                case MSG_SET_NETID_FOR_FOC: {
                    log("MSG_SET_NETID_FOR_FOC");
                    int netId = msg.arg1;
                    setUrspNetIdForFoc(netId);
                } break;
                case MSG_SET_STATE_FOR_FOC: {
                    log("MSG_SET_STATE_FOR_FOC");
                    apply = (msg.arg1 == 1) ? true : false;
                    int family = msg.arg2;
                    // obj refers to the caller's own array, not a copy, so changes the caller
                    // makes before the message runs are seen here.
                    int[] uids = (int[])msg.obj;
                    setUrspStateForFoc(apply, uids, family);
                } break;
                case MSG_SET_UID_RULES_FOR_FOC: {
                    log("MSG_SET_UID_RULES_FOR_FOC");
                    int[] uids = (int[])msg.obj;
                    setUrspRulesForFoc(uids);
                } break;
                default:
                    log("default case");
                    break;
            }
        }
    }
    protected static void log(String s) {if (DBG) Log.d(TAG, s);}
    protected static void logn(String s) {Log.d(TAG, s);}

    /**
     * The rule type 0 helpers log and swallow only RemoteException. The rule type 1 helpers below
     * catch any Exception and report it through Log.wtf.
     */
    private void setUrspNetIdForMdo(int netId) {
        logn("setUrspNetIdForMdo - NetId: " + netId);
        try {
            SemNetworkManagementService.setMdoNetId(netId);
        } catch (RemoteException e) {
            log("setUrspNetIdForMdo exception");
            e.printStackTrace();
        }
    }

    private void setUrspUidForMdo(boolean apply, int uid) {
        logn("setUrspUidForMdo - enabled: " + apply + ", uid: " + uid);
        try {
            SemNetworkManagementService.setMdoUid(apply, uid);
        } catch (RemoteException e) {
            log("setUrspUidForMdo exception");
            e.printStackTrace();
        }
    }

    private void setUrspNetIdForFoc(int netId) {
        logn("setUrspNetIdForFoc - NetId: " + netId);
        try {
            SemNetworkManagementService.setFocNetId(netId);
        } catch (Exception e) {
            Log.wtf(TAG, "setFocNetId exception", e);
        }
    }

    /**
     * The order depends on direction. Enabling flushes the tables, destroys the uids' sockets for
     * the given family and then installs the block list. Disabling destroys the sockets first and
     * then flushes. If one step throws, the later steps in that branch are skipped.
     */
    private void setUrspStateForFoc(boolean enabled, int[] uids, int family) {
        logn("setUrspStateForFoc - enabled: " + enabled);
        if (enabled == true) {
            try {
                SemNetworkManagementService.flushFocTables();
                SemNetworkManagementService.doDestroySockets(family, uids);
                SemNetworkManagementService.setFocBlockList(true, uids);
            } catch (Exception e) {
                Log.wtf(TAG, "setFocState::setFocBlockList true exception", e);
            }
        } else if (enabled == false) {
            try {
                SemNetworkManagementService.doDestroySockets(family, uids);
                SemNetworkManagementService.flushFocTables();
            } catch (Exception e) {
                Log.wtf(TAG, "setFocState::setFocBlockList false exception", e);
            }
        }
    }

    /**
     * Replaces rather than merges: the old uid list is cleared before the new one is set. If
     * clearing throws, the new list is not applied.
     */
    private void setUrspRulesForFoc(int[] uids) {
        logn("setUrspRulesForFoc");
        try {
            SemNetworkManagementService.clearFocUidList();
            SemNetworkManagementService.setFocUidList(uids);
        } catch (Exception e) {
            Log.wtf(TAG, "setFocUidList exception", e);
        }
    }

    /**
     * Example: ruleType 1 with netId 100 posts MSG_SET_NETID_FOR_FOC with arg1 100, which later
     * calls setFocNetId(100). ruleType 2 leaves msg null, and nothing is posted.
     */
    public void setUrspNetId(int ruleType, int netId) {
        Message msg = null;

        logn("setUrspNetId - type: " + UrspManager.getRuleName(ruleType) + ", NetId: " + netId);

        // rule type 0 is MDO, 1 is FOC
        if (ruleType == 0) {
            msg = mHandler.obtainMessage(MSG_SET_NETID_FOR_MDO);
        } else if (ruleType == 1) {
            msg = mHandler.obtainMessage(MSG_SET_NETID_FOR_FOC);
        }

        if (msg != null) {
            msg.arg1 = netId;
            msg.sendToTarget();
        }
    }

    /**
     * Only rule type 1 is handled: apply goes into arg1 as 1 or 0, family into arg2 and the uid
     * array into obj, all for setUrspStateForFoc.
     */
    public void setUrspMode(int ruleType, boolean apply, int[] uids, int family) {
        Message msg;
        logn("setUrspMode - type: " + UrspManager.getRuleName(ruleType) + ", enabled: " + apply + " + uids");

        // rule type 1 is FOC
        if (ruleType == 1) {
            msg = mHandler.obtainMessage(MSG_SET_STATE_FOR_FOC);
            msg.arg1 = (apply == true)? 1:0;
            msg.arg2 = family;
            msg.obj = uids;
            msg.sendToTarget();
        }
    }

    /**
     * Only rule type 0 is handled: the uid goes into arg1 and apply into arg2 as 1 or 0.
     */
    public void setUrspRule(int ruleType, int uid, boolean apply) {
        Message msg;
        logn("setUrspRule - type: " + UrspManager.getRuleName(ruleType) + ", uid: " + uid + ", enabled: " + apply);

        // rule type 0 is MDO
        if (ruleType == 0) {
            msg = mHandler.obtainMessage(MSG_SET_UID_RULE_FOR_MDO);
            msg.arg1 = uid;
            msg.arg2 = (apply == true)? 1:0;
            msg.sendToTarget();
        }
    }

    /**
     * Only rule type 1 is handled; when the message runs, the whole array replaces the current uid
     * list.
     */
    public void setUrspRules(int ruleType, int[] uids) {
        Message msg;

        logn("setUrspRules - type: " + UrspManager.getRuleName(ruleType));

        // rule type 1 is FOC
        if (ruleType == 1) {
            msg = mHandler.obtainMessage(MSG_SET_UID_RULES_FOR_FOC);
            msg.obj = uids;
            msg.sendToTarget();
        }
    }
}
