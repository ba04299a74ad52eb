/*
 * Stand-in for the device idle controller's binder ("deviceidle") as an app process reaches it; the
 * controller itself runs in system_server, not in the app's host. It keeps the power-save whitelist it
 * is given (the system's apps, as the device's sysconfig lists them) and answers from it: no app is
 * whitelisted by the user here, so the full whitelist is the system's.
 */
package com.android.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IDeviceIdleController;

public class DeviceIdleService extends IDeviceIdleController.Default {
    private final Binder mBinder = new Binder();
    private final String[] mSystemWhitelist;

    public DeviceIdleService(String... systemWhitelist) {
        mSystemWhitelist = systemWhitelist.clone();
        mBinder.attachInterface(this, "android.os.IDeviceIdleController");
    }

    @Override
    public IBinder asBinder() {
        return mBinder;
    }

    @Override
    public String[] getSystemPowerWhitelist() {
        return mSystemWhitelist.clone();
    }

    @Override
    public String[] getFullPowerWhitelist() {
        return mSystemWhitelist.clone();
    }
}
