/*
 * A thin front for the app-switch service singleton. init stores the context and connectivity
 * manager and initialises the singleton with the activity manager. The observer, pause and resume
 * calls pass straight to the singleton. The OPOS_PKG package gets special handling: a fixed start
 * mode of 0, and, for ten listed permissions, an answer taken from the singleton's ads setting.
 */
package com.android.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Slog;

import com.android.server.am.ActivityManagerService;
import android.os.IBinder;
import com.android.server.wm.IOPAppSwitchObserver;
import com.android.server.wm.OPAppSwitchManagerService;
import com.color.app.ColorAppSwitchConfig;

public class OpAppSwitchManagerServiceHelper implements IOPAppSwitchManagerService {
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String OPOS_PKG = "com.opos.ads";
    private static final String TAG = "OpAppSwitchManagerServiceHelper";
    private Context mContext;
    private ConnectivityManager mCm;

    public void init(Context context, ActivityManagerService ams) {
        if (DEBUG) {
            Slog.i(TAG, "init : where magic happens");
        }
        mContext = context;
        // "connectivity" is the connectivity service name; the manager is used only by
        // isConnected.
        mCm = (ConnectivityManager) context.getSystemService("connectivity");

        // The forwarding methods below reach this same singleton through getInstance, so this call
        // sets up the state they use.
        OPAppSwitchManagerService.getInstance().init(mContext, ams);
    }

    /**
     * Register an app switch observer.
     */
    public boolean registerAppSwitchObserver(String pkgName, IOPAppSwitchObserver observer, ColorAppSwitchConfig config) {
        return OPAppSwitchManagerService.getInstance().registerAppSwitchObserver(pkgName, observer, config);
    }

    /**
     * Unregister an app switch observer.
     */
    public boolean unregisterAppSwitchObserver(String pkgName, ColorAppSwitchConfig config) {
        return OPAppSwitchManagerService.getInstance().unregisterAppSwitchObserver(pkgName, config);
    }

    /**
     * Handle activity paused message. The activities are named by their window tokens (the host's
     * ActivityRecord is not visible outside wm); resuming may be null.
     */
    public void handleActivityPaused(IBinder token, IBinder resumingToken) {
        OPAppSwitchManagerService.getInstance().handleActivityPaused(token, resumingToken);
    }

    /**
     * Handle activity resumed message, the activity named by its window token.
     */
    public void handleActivityResumed(IBinder token) {
        OPAppSwitchManagerService.getInstance().handleActivityResumed(token);
    }

    /**
     * Only OPOS_PKG gets 0. Any other name, including null, gets the fixed value returned below,
     * because equals on the constant is false for them.
     */
    public int getAppStartModeLocked(String pkg) {

        if (OPOS_PKG.equals(pkg)) {
            if (DEBUG)
                Slog.d(TAG, "ads is super wildcard : " + pkg);
            return 0;
        }

        return 7533967;
    }

    /**
     * Returns true only when pkg is OPOS_PKG, permission is one of the ten listed, and the
     * singleton's ads setting is true. Any other package or permission returns false without
     * asking the singleton.
     */
    public boolean getOposAdsSettings(String pkg, String permission) {

        if (OPOS_PKG.equals(pkg) && ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)
                || "android.permission.INTERNET".equals(permission)
                || "android.permission.ACCESS_NETWORK_STATE".equals(permission)
                || "android.permission.ACCESS_WIFI_STATE".equals(permission)
                || "android.permission.ACCESS_BACKGROUND_LOCATION".equals(permission)
                || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)
                || "android.permission.READ_EXTERNAL_STORAGE".equals(permission)
                || "android.permission.ACCESS_COARSE_LOCATION".equals(permission)
                || "android.permission.ACCESS_FINE_LOCATION".equals(permission)
                || "android.permission.READ_PHONE_STATE".equals(permission))) {

            return getAdsSettings();
        }

        return false;
    }

    private boolean getAdsSettings() {

        return OPAppSwitchManagerService.getInstance().getAdsSettings();
    }

    /**
     * A missing active network counts as disconnected, while a network that is still connecting
     * counts as connected.
     */
    private boolean isConnected() {

        final NetworkInfo networkInfo = mCm.getActiveNetworkInfo();
        final boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (DEBUG) {
            Slog.d(TAG, "isConnected : " + connected);
            if (!connected)
                Slog.d(TAG, "Please connect to the internet and try again.");

        }
        return (connected);
    }
}
