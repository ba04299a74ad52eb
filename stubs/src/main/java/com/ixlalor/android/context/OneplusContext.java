/*
 * Stand-in for the OEM framework's OneplusContext: hands out the client interface of an OEM system
 * service, looked up in ServiceManager under the name the service publishes; null while it is not
 * published.
 */
package com.ixlalor.android.context;

import android.os.IBinder;
import android.os.ServiceManager;

import com.ixlalor.android.wifi.IOpWifiManager;
import com.ixlalor.display.IOneplusColorDisplay;
import com.ixlalor.iris.IOnePlusIris;
import com.ixlalor.longshot.IOpLongScreenshotManager;

public final class OneplusContext {
    private OneplusContext() {
    }

    public static Object queryInterface(IOneplusContext.EType type) {
        switch (type) {
            case ONEPLUS_COLORDISPLAY_MANAGER:
                return IOneplusColorDisplay.Stub.asInterface(service("oneplus_colordisplay_service"));
            case ONEPLUS_IRIS_SERVICE:
                return IOnePlusIris.Stub.asInterface(service("op_iris_service"));
            case ONEPLUS_LONGSCREENSHOT:
                return IOpLongScreenshotManager.Stub.asInterface(service("longshot"));
            case ONEPLUS_WIFI_MANAGER:
                return IOpWifiManager.Stub.asInterface(service("opwifi"));
            default:
                return null;
        }
    }

    private static IBinder service(String name) {
        return ServiceManager.getService(name);
    }
}
