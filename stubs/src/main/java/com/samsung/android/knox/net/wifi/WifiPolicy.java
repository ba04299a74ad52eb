/*
 * Only an in-process wifi_policy service is reached, since the stub asInterface gives null for
 * another process's binder; otherwise the checks answer true.
 */
package com.samsung.android.knox.net.wifi;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox SDK's WifiPolicy: asks the Wi-Fi policy service ("wifi_policy"); with no such service
 * nothing is restricted.
 */
public class WifiPolicy {
    private static final String TAG = "WifiPolicy";
    private final ContextInfo mContextInfo;

    public WifiPolicy(ContextInfo contextInfo) {
        mContextInfo = contextInfo;
    }

    private IWifiPolicy getService() {
        return IWifiPolicy.Stub.asInterface(ServiceManager.getService("wifi_policy"));
    }

    public boolean isWifiStateChangeAllowed() {
        IWifiPolicy service = getService();
        if (service != null) {
            try {
                return service.isWifiStateChangeAllowed(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isWifiStateChangeAllowed", e);
            }
        }
        return true;
    }

    public boolean isOpenWifiApAllowed() {
        IWifiPolicy service = getService();
        if (service != null) {
            try {
                return service.isOpenWifiApAllowed(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isOpenWifiApAllowed", e);
            }
        }
        return true;
    }
}
