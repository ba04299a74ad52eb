package com.samsung.android.knox.devicesecurity;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox SDK's DeviceSecurityPolicy: asks the device security policy service
 * ("device_security_policy"); with no such service nothing is cleared.
 */
public class DeviceSecurityPolicy {
    private static final String TAG = "DeviceSecurityPolicy";
    private final ContextInfo mContextInfo;

    public DeviceSecurityPolicy(ContextInfo contextInfo) {
        mContextInfo = contextInfo;
    }

    private IDeviceSecurityPolicy getService() {
        return IDeviceSecurityPolicy.Stub.asInterface(ServiceManager.getService("device_security_policy"));
    }

    public boolean clearClipboardData() {
        IDeviceSecurityPolicy service = getService();
        if (service != null) {
            try {
                return service.clearClipboardData(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "clearClipboardData", e);
            }
        }
        return false;
    }
}
