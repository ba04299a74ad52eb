package com.samsung.android.knox.net;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox SDK's RoamingPolicy: asks the roaming policy service ("roaming_policy"); with no such service
 * roaming data is not restricted.
 */
public class RoamingPolicy {
    private static final String TAG = "RoamingPolicy";
    private final ContextInfo mContextInfo;

    public RoamingPolicy(ContextInfo contextInfo) {
        mContextInfo = contextInfo;
    }

    private IRoamingPolicy getService() {
        return IRoamingPolicy.Stub.asInterface(ServiceManager.getService("roaming_policy"));
    }

    public boolean isRoamingDataEnabled() {
        IRoamingPolicy service = getService();
        if (service != null) {
            try {
                return service.isRoamingDataEnabled(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isRoamingDataEnabled", e);
            }
        }
        return true;
    }
}
