/*
 * Stand-in for the OEM framework's com.samsung.android.vr.GearVrManagerInternal: what the Gear VR
 * service offers other system services in-process (LocalServices).
 */
package com.samsung.android.vr;

import android.app.ApplicationErrorReport;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.InputDevice;

public abstract class GearVrManagerInternal {
    public abstract void registerVrStateListener(IGearVrStateCallbacks listener);

    public abstract void unregisterVrStateListener(IGearVrStateCallbacks listener);

    public abstract boolean hasHmtFeature();

    public abstract boolean isHomeKeyBlocked();

    public abstract boolean isGearVrInputDevice(InputDevice device);

    public abstract void notifyDeviceEventChanged(int state);

    public abstract boolean isStartActivityAllowed(ComponentName root, ComponentName dst, Intent intent, int launchedFromPid, int vrActivityType);

    public abstract boolean isOverlayRestrictionWindow(String name, int uid, int type);

    public abstract boolean readyForVrMode(ComponentName root, ComponentName dst, Intent intent, int userId, int vrActivityType);

    public abstract void notifyVrActivityFocusChanged(int vrActivityType, ComponentName component, int launchedFromPid, ComponentName previousComponent);

    public abstract void notifyVrAppError(ApplicationErrorReport aer);

    public abstract void onScreenStateChanged(boolean screenOnOff);

    public abstract int getDeviceType();

    public abstract void setVr2dSurfaceCallback(IGearVrSurfaceCallback cb);

    public abstract int getVrActivityType(ActivityInfo info);

    public abstract boolean isPersistentVrMode();

    public abstract void setPersistentVrMode(boolean enabled);

    public abstract boolean isVrServiceAvailable();

    public abstract void startVrHome();

    public abstract void startVrRecents();

    public abstract boolean isDock();

    public abstract boolean isMount();

    public abstract boolean isVrMode();

    public abstract int getVrSystemUiMode();

    public abstract int getVrRecentsMode();

    public abstract boolean isGearVrReady();
}
