/*
 * Shows or cancels an ongoing system notification for mobile-data-only mode. The notification is
 * posted only while the service reports a nonzero netId for rule slot 0 and a Wi-Fi internet
 * network is up. startNotification registers a Wi-Fi callback and stopNotification removes it and
 * clears the Wi-Fi flag. Every Wi-Fi change and each updateNotification call posts
 * MSG_UPDATE_NOTIFICATION to a private handler thread, where update() queries the service and
 * notifies or cancels. init must run first, because until then mHandler is null and updates are
 * dropped.
 */
package com.android.server.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.IUrspManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.android.internal.notification.SystemNotificationChannels;

public class MdoNotification implements IUrspNotification {
    private static final String TAG = "MdoNotification";
    private static final int MSG_UPDATE_NOTIFICATION = 1;

    private Context mContext;
    private IUrspManager mUm;
    private ConnectivityManager mConnMgr;
    /**
     * Stays null until init creates the handler thread, and also if that thread yields no looper.
     */
    private Handler mHandler = null;
    /**
     * Set in update() on the handler thread and read in stopNotification, so the cancel there is
     * skipped when nothing was posted.
     */
    private boolean mIsNotiShown = false;
    private boolean mIsWifiConnected = false;
    private ConnectivityManager.NetworkCallback mWifiListenCallback;

    public MdoNotification(Context context, IUrspManager um) {
        mContext = context;
        mUm = um;

        mWifiListenCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Log.d(TAG, "wifi onAvailable.");
                // The flag is read later on the handler thread by update(), not here.
                mIsWifiConnected = true;
                updateNotification();
                super.onAvailable(network);
            }

            @Override
            public void onLost(Network network) {
                Log.d(TAG, "wifi onLost.");
                mIsWifiConnected = false;
                updateNotification();
                super.onLost(network);
            }
        };

        Log.d(TAG, "create MdoNotification");
    }

    private ConnectivityManager getConnectivityManager() {
        if (mConnMgr == null) {
            mConnMgr = (ConnectivityManager) mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }

        return mConnMgr;
    }

    /**
     * Runs only on the handler thread. If reading the rules fails, the count stays 0 and the
     * notification logic still runs.
     */
    private void update() {
        int[] mdoUids;
        int mdoCount = 0;
        try {
            mdoUids = mUm.getAllUrspRule(0);
            mdoCount = mdoUids.length;
        } catch (RemoteException e) {
        }

        Log.d(TAG, "update() count=" + mdoCount);
        NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.d(TAG, "update() notificationManager is null.");
            return;
        }

        try {
            Log.d(TAG, "update() netId=" + mUm.getUrspNetId(0) + ", mIsWifiConnected=" + mIsWifiConnected);
            // Both conditions must hold, a cellular netId for rule apps and Wi-Fi up; otherwise
            // any posted notification is cancelled.
            if (mUm.getUrspNetId(0) != 0 && mIsWifiConnected) {
                final Resources res = mContext.getResources();
                final String title = res.getString(17040655);
                // Joins two plural strings with CRLF, each formatted with the count; e.g. a count
                // of 3 picks each string's plural form and fills in 3.
                final String message = res.getQuantityString(18153494, mdoCount, mdoCount) +
                        "\r\n" + res.getQuantityString(18153495, mdoCount, mdoCount);

                Intent intent = new Intent();
                intent.setAction("com.samsung.android.intent.action.MOBILE_DATA_ONLY");
                // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
                // makes the target start in a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Android 12+ needs a mutability flag; nothing fills this intent in
                PendingIntent pi = PendingIntent.getActivityAsUser(mContext, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE, null, UserHandle.CURRENT);

                Notification.Builder builder = new Notification.Builder(mContext,
                        SystemNotificationChannels.NETWORK_STATUS);
                // Ongoing makes it non-dismissable, when 0 hides the timestamp, and defaults 0
                // adds no sound or vibration.
                builder.setSmallIcon(17302882)
                        .setWhen(0)
                        .setOngoing(true)
                        .setTicker(title)
                        .setDefaults(0)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(pi);

                mIsNotiShown = true;
                // the title string resource id doubles as the notification id
                notificationManager.notifyAsUser(null,
                        17040655, builder.build(), UserHandle.ALL);

                Log.d(TAG, "update() notify");
            } else {
                mIsNotiShown = false;
                // The cancel uses the same null tag, id and UserHandle.ALL as notifyAsUser, which
                // it must match to remove the posted notification.
                notificationManager.cancelAsUser(null,
                        17040655, UserHandle.ALL);

                Log.d(TAG, "update() cancel");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "update() failed to read the rule state", e);
        }
    }

    public void init() {
        // The thread is started and never quit; its looper serves all later update messages.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            mHandler = new MsgHandler(looper);
        } else {
            Log.d(TAG, "handlerThread.getLooper() returned null");
        }

        Log.d(TAG, "init MdoNotification");
    }

    @Override
    public void startNotification() {
        Log.d(TAG, "startNotification()");

        NetworkRequest wifiReq = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        // Registration also reports a Wi-Fi network that is already up, so the flag becomes true
        // without waiting for a change.
        getConnectivityManager().registerNetworkCallback(wifiReq, mWifiListenCallback);

        updateNotification();
    }

    @Override
    public void stopNotification() {
        Log.d(TAG, "stopNotification()");

        NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.d(TAG, "updateNotification() notificationManager is null.");
            return;
        }

        if (mIsNotiShown) {
            mIsNotiShown = false;
            notificationManager.cancelAsUser(null,
                    17040655, UserHandle.ALL);

            Log.d(TAG, "stopNotification() cancel");
        }

        // Once unregistered, no callback can set the flag back, so the final update below sees
        // Wi-Fi as down.
        getConnectivityManager().unregisterNetworkCallback(mWifiListenCallback);
        mIsWifiConnected = false;
        if (mHandler != null) {
            // Drops updates still queued, since the one posted next recomputes the state anyway.
            mHandler.removeMessages(MSG_UPDATE_NOTIFICATION);
        }
        // A last update on the handler thread cancels anything an earlier update posted.
        updateNotification();
    }

    @Override
    public void updateNotification() {
        // Before init, or without a looper, the update is silently dropped.
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_UPDATE_NOTIFICATION).sendToTarget();
        }
    }

    private class MsgHandler extends Handler {
        MsgHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg);
            // Unknown message codes are ignored.
            switch (msg.what) {
                case MSG_UPDATE_NOTIFICATION:
                    Log.d(TAG, "MSG_UPDATE_NOTIFICATION");
                    update();
                    break;
                default:
                    break;
            }
        }
    }
}
