/*
 * Reports whether the device is in deep or light doze by asking the power manager service over
 * binder, and turns doze state numbers into names for logs. Each getter yields only two values,
 * active or idle, while the name methods cover the wider state set of each doze mode.
 */
package com.ralneza.PowerMonitor.doze;

import android.content.Context;
import android.os.IPowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;

/**
 * The device's doze states, as the device idle controller numbers them: deep 0 active and
 * 5 idle; light 0 active and 4 idle.
 */
public class DozeStatus {
    public static final int STATE_ACTIVE = 0;
    public static final int STATE_IDLE = 5;
    public static final int LIGHT_STATE_ACTIVE = 0;
    public static final int LIGHT_STATE_IDLE = 4;

    /**
     * Fetched once when the object is built; each getter call after that is a binder call that can
     * throw RemoteException.
     */
    private final IPowerManager mPowerManager =
            IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));

    public int getDeepDozeStatus() throws RemoteException {
        return mPowerManager.isDeviceIdleMode() ? STATE_IDLE : STATE_ACTIVE;
    }

    public int getLightDozeStatus() throws RemoteException {
        return mPowerManager.isLightDeviceIdleMode() ? LIGHT_STATE_IDLE : LIGHT_STATE_ACTIVE;
    }

    public String stateToString(int state) {
        switch (state) {
            case 0: return "ACTIVE";
            case 1: return "INACTIVE";
            case 2: return "IDLE_PENDING";
            case 3: return "SENSING";
            case 4: return "LOCATING";
            case 5: return "IDLE";
            case 6: return "IDLE_MAINTENANCE";
            case 7: return "QUICK_DOZE_DELAY";
            default: return Integer.toString(state);
        }
    }

    /**
     * Light numbers differ from deep ones: a light idle value of 4 gives "IDLE" here but
     * "LOCATING" through stateToString, so each value must go to its own method.
     */
    public String lightStateToString(int state) {
        switch (state) {
            case 0: return "ACTIVE";
            case 1: return "INACTIVE";
            case 4: return "IDLE";
            case 5: return "WAITING_FOR_NETWORK";
            case 6: return "IDLE_MAINTENANCE";
            case 7: return "OVERRIDE";
            default: return Integer.toString(state);
        }
    }
}
