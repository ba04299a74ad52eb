/*
 * Stand-in for com.android.server.ConnectivityService, which Android 15 moved out of services.jar
 * into its connectivity module: the "connectivity" binder's members that the parts call, answered
 * from the host's network state (its ConnectivityManager), and the OEM members the enterprise proxy
 * asks it. The enterprise proxy
 * is the device's global HTTP proxy, read from the settings Android's connectivity service keeps it
 * in (Settings.Global global_http_proxy_host / _port / _exclusion_list / _pac). No proxy
 * credentials are stored on this host, so the user is asked for them.
 */
package com.android.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

public class ConnectivityService extends IConnectivityManager.Default {
    private final Binder mBinder = new Binder();
    private final Context mContext;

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
        return mContext.getSystemService(ConnectivityManager.class).getNetworkInfo(network);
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
