/*
 * Stand-in for the OEM SDK's DeviceRootKeyServiceManager: the client of the "DeviceRootKeyService"
 * binder (IDeviceRootKeyService).
 */
package com.samsung.android.service.DeviceRootKeyService;

import android.content.Context;
import android.os.ServiceManager;

public class DeviceRootKeyServiceManager {
    public DeviceRootKeyServiceManager(Context context) {
    }

    private static IDeviceRootKeyService service() {
        return IDeviceRootKeyService.Stub.asInterface(ServiceManager.getService("DeviceRootKeyService"));
    }

    public boolean isAliveDeviceRootKeyService() {
        return service() != null;
    }

    public boolean isExistDeviceRootKey(int keyType) {
        IDeviceRootKeyService s = service();
        return s != null && s.isExistDeviceRootKey(keyType);
    }

    public String getDeviceRootKeyUID(int keyType) {
        IDeviceRootKeyService s = service();
        return s == null ? null : s.getDeviceRootKeyUID(keyType);
    }
}
