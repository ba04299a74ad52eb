/*
 * Posts connection requests for rule type 0 onto a dedicated handler thread, where they register
 * or unregister a single ConnectivityManager network request, and passes the resulting network
 * events on to remote listeners. requestConnection turns an apply flag into a request or release
 * message carrying rule type and uid. UrspConnHandler dispatches that message to setRequestNetwork
 * or setStopNetwork. mMdoNetworkCallback is the shared state: it is non-null while a request is
 * registered, so a repeated request is ignored and a release with nothing registered only logs.
 * Network availability, network loss and a successful release each reach the listeners through
 * sendUrspConnBroadcast.
 */
package com.android.server.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.IUrspConnectionListener;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.UrspManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.android.internal.util.Preconditions;

public final class UrspConnectivityController extends Handler {
    private static final String TAG = "UrspConnectivity";
    private static final boolean DBG = true;
    private static final boolean VDBG = true;

    /**
     * Message codes are offsets from MSG_BASE; UrspConnHandler only logs a message with any other
     * what value.
     */
    private static final int MSG_BASE = 10000;
    private static final int MSG_REQUEST_DEFAULT_CONNECTION = MSG_BASE + 1;
    private static final int MSG_RELEASE_DEFAULT_CONNECTION = MSG_BASE + 2;

    private Context mContext;
    /**
     * Bound to the looper of the thread started in the constructor, so request and release work
     * runs there one message at a time. It stays null if that looper was unavailable.
     */
    private Handler mHandler;

    private ConnectivityManager mConnectivityManager;
    /**
     * Set only through bindConnectivityManager, which rejects null.
     */
    private IConnectivityManager mConnManager;

    /**
     * RemoteCallbackList drops a listener automatically when its hosting process dies, so
     * unregister calls are not the only way entries leave the list.
     */
    private final RemoteCallbackList<IUrspConnectionListener> mUrspConnListener = new RemoteCallbackList<>();

    /**
     * Non-null exactly while a rule type 0 network request is registered; it is both the handle
     * needed to unregister and the guard against double request or double release.
     */
    public ConnectivityManager.NetworkCallback mMdoNetworkCallback;

    /**
     * Constructs a new controller to handle connection with operator
     */
    public UrspConnectivityController(Context context) {
        log("start UrspConnectivityController");

        mContext = context;

        // The thread must be started first, because getLooper blocks until the thread has prepared
        // its looper and returns null if the thread is not alive.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            mHandler = new UrspConnHandler(looper);
        } else {
            logn("handlerThread.getLooper() returned null");
        }

        mMdoNetworkCallback = null;
    }

    /**
     * Fetches the system service on first use and caches it for later calls.
     */
    private ConnectivityManager getConnectivityManager() {
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        return mConnectivityManager;
    }

    /**
     * Rule type 1 gets its own capability; rule type 0 and every unknown type share one value, so
     * ruleType 7, for example, gets the same capability as 0.
     */
    private int getNetworkCapability(int ruleType) {
        int ret;

        switch (ruleType) {
            case 0: // MDO
                ret = 12;
                break;
            case 1: // FOC
                ret = 25;
                break;
            default:
                ret = 12;
                break;
        }
        return ret;
    }

    /**
     * Every branch returns 0, so the transport added to the request does not depend on the rule
     * type.
     */
    private int getNetworkTransport(int ruleType) {
        int ret;

        switch (ruleType) {
            case 0: // MDO
                ret = 0;
                break;
            case 1: // FOC
                ret = 0;
                break;
            default:
                ret = 0;
                break;
        }
        return ret;
    }

    private class UrspConnHandler extends Handler {
        UrspConnHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            log("handleMessage: " + msg);
            switch (msg.what) {
                case MSG_REQUEST_DEFAULT_CONNECTION:
                    log("MSG_REQUEST_DEFAULT_CONNECTION");
                    // arg1 and arg2 hold the rule type and uid exactly as requestConnection stored
                    // them.
                    int rule_type = msg.arg1;
                    int uid = msg.arg2;
                    setRequestNetwork(rule_type);
                    break;
                case MSG_RELEASE_DEFAULT_CONNECTION:
                    log("MSG_RELEASE_DEFAULT_CONNECTION");
                    rule_type = msg.arg1;
                    uid = msg.arg2;
                    setStopNetwork(rule_type);
                    break;

                default:
                    log("default case");
                    break;
            }
        }
    }
    /**
     * log prints only when DBG is set, while logn prints unconditionally.
     */
    protected static void log(String s) {if (DBG) Log.d("UrspConnectivity", s);}
    protected static void logn(String s) {Log.d("UrspConnectivity", s);}

    /**
     * Synchronized because RemoteCallbackList permits only one open broadcast at a time: a nested
     * beginBroadcast throws IllegalStateException, and every beginBroadcast must be closed by
     * finishBroadcast. A RemoteException from one listener is caught so the remaining listeners
     * are still called.
     */
    private synchronized void sendUrspConnBroadcast(int state, int netId, Network network) {
        int i;
        IUrspConnectionListener listener;

        int count = mUrspConnListener.beginBroadcast();

        log(" send Ursp Conn broadcast, " + count);
        for (i = 0; i < count; i++) {
            listener = mUrspConnListener.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onDataConnectionStateChanged(state, netId, network);
                } catch (RemoteException e) {
                    log("Ursp Conn broadcast exception");
                    e.printStackTrace();
                }
            }
        }
        mUrspConnListener.finishBroadcast();
    }

    /**
     * Both callbacks forward state 0 together with the network's netId and the Network object to
     * the listeners.
     */
    private class NetworkRequestCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            log("onAvailable: network=" + network);
            sendUrspConnBroadcast(0, network.netId, network);
        }

        @Override
        public void onLost(Network network) {
            log("onLost: network=" + network);
            sendUrspConnBroadcast(0, network.netId, network);
        }
    }

    /**
     * Only rule type 0 does anything here; other types are logged and ignored.
     */
    private void setRequestNetwork(int ruleType) {
        log("setRequestNetwork - type: " + UrspManager.getRuleName(ruleType));

        // rule type 0 is MDO
        if (ruleType == 0) {
            if (mMdoNetworkCallback != null) {
                log("Mdo already registered.");
                return;
            }

            ConnectivityManager manager = getConnectivityManager();
            int transport = getNetworkTransport(ruleType);
            int capability = getNetworkCapability(ruleType);

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(transport)
                    .addCapability(capability).build();

            // Stored before requestNetwork so that the field already matches the registered
            // callback by the time any callback can fire.
            mMdoNetworkCallback = new NetworkRequestCallback();

            try {
                manager.requestNetwork(request, mMdoNetworkCallback);
            } catch (Exception e) {
                log("requestNetwork fail");
                e.printStackTrace();
                // Clearing the field keeps the already-registered guard from blocking a later
                // retry.
                mMdoNetworkCallback = null;
                return;
            }
        }
    }

    /**
     * On success the field is cleared and listeners get state 0 with netId 0 and a null network.
     * If unregister throws IllegalArgumentException, the field stays set and no broadcast is sent.
     */
    private void setStopNetwork(int ruleType) {
        log("setStopNetwork - type: " + UrspManager.getRuleName(ruleType));
        // rule type 0 is MDO
        if (ruleType == 0) {
            if (mMdoNetworkCallback != null) {
                ConnectivityManager manager = getConnectivityManager();
                try {
                    manager.unregisterNetworkCallback(mMdoNetworkCallback);
                    mMdoNetworkCallback = null;
                    sendUrspConnBroadcast(0, 0, null);
                } catch (IllegalArgumentException e) {
                    log("Unregister network callback exception");
                }
            } else {
                log("Mdo already unregistered.");
                return;
            }
        }
    }

    public void bindConnectivityManager(IConnectivityManager connService) {
        logn("bindConnectivityManager Called");
        // checkNotNull throws a NullPointerException with the given message when connService is
        // null.
        mConnManager = Preconditions.checkNotNull(connService, "missing IConnectivityManager");
    }

    public void registerUrspConnListener(IUrspConnectionListener listener) {
        log("register mUrspConnListener");
        mUrspConnListener.register(listener);
    }

    /**
     * Only rule type 0 is posted; any other type is logged and dropped. For example,
     * requestConnection(true, 0, 1000) posts MSG_REQUEST_DEFAULT_CONNECTION with arg1 0 and arg2
     * 1000. Because the messages are queued on one looper, a later release is processed after an
     * earlier request.
     */
    public void requestConnection(boolean apply, int ruleType, int uid) {
        Message msg;
        log("requesetConnection - apply: " + apply + ", networkType: " + UrspManager.getRuleName(ruleType) + ", uid: " + uid);

        // rule type 0 is MDO
        if (ruleType == 0) {
            if (apply == true) {
                msg = mHandler.obtainMessage(MSG_REQUEST_DEFAULT_CONNECTION);
            } else {
                msg = mHandler.obtainMessage(MSG_RELEASE_DEFAULT_CONNECTION);
            }

            msg.arg1 = ruleType;
            msg.arg2 = uid;
            msg.sendToTarget();
        }
    }

    public void unregisterUrspConnListener(IUrspConnectionListener listener) {
        log("unregister mUrspConnListener");
        mUrspConnListener.unregister(listener);
    }
}
