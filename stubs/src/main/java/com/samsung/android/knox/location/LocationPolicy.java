package com.samsung.android.knox.location;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox SDK's LocationPolicy: asks the location policy service ("location_policy"); with no such
 * service the GPS state may change.
 */
public class LocationPolicy {
    private static final String TAG = "LocationPolicy";
    private final ContextInfo mContextInfo;

    public LocationPolicy(ContextInfo contextInfo) {
        mContextInfo = contextInfo;
    }

    private ILocationPolicy getService() {
        return ILocationPolicy.Stub.asInterface(ServiceManager.getService("location_policy"));
    }

    public boolean isGPSStateChangeAllowed() {
        ILocationPolicy service = getService();
        if (service != null) {
            try {
                return service.isGPSStateChangeAllowed(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isGPSStateChangeAllowed", e);
            }
        }
        return true;
    }
}
