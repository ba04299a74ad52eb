/*
 * Forwards soft AP events from WifiManager to one listener, reducing the connected client list to
 * its count. The same SoftApCallback object is used to register and to unregister, so one pair of
 * calls on a manager adds and then removes the same registration.
 */
package com.ralneza.PowerMonitor.wifi;

import android.net.wifi.WifiClient;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Registers a soft AP callback with WifiManager and passes on state and client-count changes. */
public class WifiTetherSoftApManager {
    public interface WifiTetherSoftApCallback {
        void onStateChanged(int state, int failureReason);

        void onNumClientsChanged(int numClients);
    }

    private final WifiManager mWifiManager;
    private final WifiTetherSoftApCallback mCallback;
    /**
     * Its post method is the executor handed to WifiManager, so the listener always runs on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WifiManager.SoftApCallback mSoftApCallback = new WifiManager.SoftApCallback() {
        @Override
        public void onStateChanged(int state, int failureReason) {
            mCallback.onStateChanged(state, failureReason);
        }

        @Override
        public void onConnectedClientsChanged(List<WifiClient> clients) {
            // Only the count is passed on; the client details are dropped.
            mCallback.onNumClientsChanged(clients.size());
        }
    };

    public WifiTetherSoftApManager(WifiManager wifiManager, WifiTetherSoftApCallback callback) {
        mWifiManager = wifiManager;
        mCallback = callback;
    }

    public void registerSoftApCallback() {
        mWifiManager.registerSoftApCallback(mHandler::post, mSoftApCallback);
    }

    public void unRegisterSoftApCallback() {
        mWifiManager.unregisterSoftApCallback(mSoftApCallback);
    }
}
