/*
 * Stand-in for the knox SDK's shared-device policy client: asks the shared-device policy service
 * ("enterprise_shared_device_policy"); where none runs, shared-device mode is off.
 */
package com.samsung.android.knox.shareddevice;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class EnterpriseSharedDevicePolicy {
    public boolean isSharedDeviceEnabled() {
        IEnterpriseSharedDevicePolicy service = IEnterpriseSharedDevicePolicy.Stub.asInterface(
                ServiceManager.getService("enterprise_shared_device_policy"));
        try {
            return service != null && service.isSharedDeviceEnabled();
        } catch (RemoteException e) {
            Log.w("EnterpriseSharedDevicePolicy", "isSharedDeviceEnabled", e);
            return false;
        }
    }
}
