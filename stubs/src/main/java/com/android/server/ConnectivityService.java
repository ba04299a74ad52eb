/*
 * Stand-in for com.android.server.ConnectivityService, which Android 15 moved out of services.jar
 * into its connectivity module: the "connectivity" binder's members that the parts call, answered
 * from the host's network state (its ConnectivityManager), and the OEM members the enterprise proxy
 * asks it. Listens and requests are handed on to the host's ConnectivityManager; what it then tells
 * of the network goes to the caller's Messenger as the connectivity service's callback messages
 * (what = ConnectivityManager.CALLBACK_*, the request and the network in the data). The enterprise proxy
 * is the device's global HTTP proxy, read from the settings Android's connectivity service keeps it
 * in (Settings.Global global_http_proxy_host / _port / _exclusion_list / _pac). No proxy
 * credentials are stored on this host, so the user is asked for them.
 */
package com.android.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ConnectivityService extends IConnectivityManager.Default {
    private final Binder mBinder = new Binder();
    private final Context mContext;
    /** The host's callbacks of the requests and listens handed on, by request. */
    private final Map<NetworkRequest, ConnectivityManager.NetworkCallback> mCallbacks = new HashMap<>();
    private int mNextRequestId = 1;

    private ConnectivityService(Context context) {
        mContext = context;
        mBinder.attachInterface(this, "android.net.IConnectivityManager");
    }

    @Override
    public IBinder asBinder() {
        return mBinder;
    }

    /** The network's state as the host knows it; a uid's blocked state is not kept here. */
    @Override
    public NetworkInfo getNetworkInfoForUid(Network network, int uid, boolean ignoreBlocked) {
        return host().getNetworkInfo(network);
    }

    private ConnectivityManager host() {
        return mContext.getSystemService(ConnectivityManager.class);
    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        return host().getActiveNetworkInfo();
    }

    @Override
    public NetworkInfo getNetworkInfo(int networkType) {
        return host().getNetworkInfo(networkType);
    }

    @Override
    public Network getActiveNetwork() {
        return host().getActiveNetwork();
    }

    @Override
    public NetworkCapabilities getNetworkCapabilities(Network network, String callingPackageName, String callingAttributionTag) {
        return host().getNetworkCapabilities(network);
    }

    /** The link of the host's network of that legacy type, or null when it has none. */
    @Override
    public LinkProperties getLinkPropertiesForType(int networkType) {
        for (Network network : host().getAllNetworks()) {
            NetworkInfo info = host().getNetworkInfo(network);
            if (info != null && info.getType() == networkType) {
                return host().getLinkProperties(network);
            }
        }
        return null;
    }

    @Override
    public NetworkRequest listenForNetwork(NetworkCapabilities networkCapabilities, Messenger messenger, IBinder binder,
            int callbackFlags, String callingPackageName, String callingAttributionTag) {
        return handOn(networkCapabilities, ConnectivityManager.TYPE_NONE, NetworkRequest.Type.LISTEN, messenger);
    }

    @Override
    public NetworkRequest requestNetwork(int uid, NetworkCapabilities networkCapabilities, int reqType, Messenger messenger,
            int timeoutSec, IBinder binder, int legacyType, int callbackFlags, String callingPackageName,
            String callingAttributionTag) {
        return handOn(networkCapabilities, legacyType, NetworkRequest.Type.values()[reqType], messenger);
    }

    @Override
    public void releaseNetworkRequest(NetworkRequest networkRequest) {
        ConnectivityManager.NetworkCallback callback;
        synchronized (mCallbacks) {
            callback = mCallbacks.remove(networkRequest);
        }
        if (callback != null) {
            host().unregisterNetworkCallback(callback);
        }
    }

    /** Numbers the request and hands it to the host, whose callbacks go to the messenger. */
    private NetworkRequest handOn(NetworkCapabilities networkCapabilities, int legacyType, NetworkRequest.Type type,
            Messenger messenger) {
        NetworkRequest request;
        synchronized (mCallbacks) {
            request = new NetworkRequest(networkCapabilities, legacyType, mNextRequestId++, type);
        }
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                send(ConnectivityManager.CALLBACK_AVAILABLE, network, null);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                send(ConnectivityManager.CALLBACK_LOSING, network, null);
            }

            @Override
            public void onLost(Network network) {
                send(ConnectivityManager.CALLBACK_LOST, network, null);
            }

            @Override
            public void onUnavailable() {
                send(ConnectivityManager.CALLBACK_UNAVAIL, null, null);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                send(ConnectivityManager.CALLBACK_CAP_CHANGED, network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                send(ConnectivityManager.CALLBACK_IP_CHANGED, network, linkProperties);
            }

            private void send(int what, Network network, Parcelable changed) {
                Bundle data = new Bundle();
                data.putParcelable(NetworkRequest.class.getSimpleName(), request);
                if (network != null) {
                    data.putParcelable(Network.class.getSimpleName(), network);
                }
                if (changed != null) {
                    data.putParcelable(changed.getClass().getSimpleName(), changed);
                }
                Message msg = Message.obtain(null, what);
                msg.setData(data);
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    // the caller is gone
                }
            }
        };
        synchronized (mCallbacks) {
            mCallbacks.put(request, callback);
        }
        if (type == NetworkRequest.Type.LISTEN) {
            host().registerNetworkCallback(request, callback);
        } else {
            host().requestNetwork(request, callback);
        }
        return request;
    }

    public static ConnectivityService getInstance(Context context) {
        return new ConnectivityService(context);
    }

    /** The enterprise (global) proxy, or null when none is set. */
    public ProxyInfo retrieveEnterpriseProxy(boolean includePac) {
        String pac = Settings.Global.getString(mContext.getContentResolver(), Settings.Global.GLOBAL_HTTP_PROXY_PAC);
        if (includePac && !TextUtils.isEmpty(pac)) {
            return ProxyInfo.buildPacProxy(Uri.parse(pac));
        }
        String host = Settings.Global.getString(mContext.getContentResolver(), Settings.Global.GLOBAL_HTTP_PROXY_HOST);
        int port = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.GLOBAL_HTTP_PROXY_PORT, 0);
        if (TextUtils.isEmpty(host) || port <= 0) {
            return null;
        }
        String exclusions = Settings.Global.getString(mContext.getContentResolver(), Settings.Global.GLOBAL_HTTP_PROXY_EXCLUSION_LIST);
        return ProxyInfo.buildDirectProxy(host, port,
                TextUtils.isEmpty(exclusions) ? java.util.Collections.emptyList() : java.util.Arrays.asList(exclusions.split(",")));
    }

    /** The stored "user:password" for the proxy; none are stored here. */
    public String retrieveProxyCredentials(String host, int port) {
        return null;
    }
}
