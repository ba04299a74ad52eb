/*
 * Stand-in for the knox SDK's com.samsung.android.knox.custom.ProKioskManager: the client of the
 * knox custom manager service ("knoxcustom", in this program), whose answers it hands on; with no
 * such service, pro-kiosk mode is off.
 */
package com.samsung.android.knox.custom;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.List;

public class ProKioskManager {
    private static final ProKioskManager sInstance = new ProKioskManager();

    public static ProKioskManager getInstance() {
        return sInstance;
    }

    /** The named getter of the "knoxcustom" service, or null without the service. */
    static Object ask(String getter) {
        IBinder service = ServiceManager.getService("knoxcustom");
        if (service == null) {
            return null;
        }
        try {
            return service.getClass().getMethod(getter).invoke(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getter, e);
        }
    }

    public boolean getProKioskState() {
        return Boolean.TRUE.equals(ask("getProKioskState"));
    }

    public boolean getVolumeKeyAppState() {
        return Boolean.TRUE.equals(ask("getVolumeKeyAppState"));
    }

    @SuppressWarnings("unchecked")
    public List<String> getVolumeKeyAppsList() {
        return (List<String>) ask("getVolumeKeyAppsList");
    }
}
