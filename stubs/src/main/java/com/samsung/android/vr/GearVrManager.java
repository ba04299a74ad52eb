package com.samsung.android.vr;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Stand-in for the OEM framework's Gear VR client (context.getSystemService("vr")): forwards to the
 * Gear VR service ("vr"). Without the service the headset counts as not docked.
 */
public class GearVrManager {
    private static final String TAG = "GearVrManager";

    public GearVrManager(Context context) {
    }

    private static IGearVrManagerService service() {
        return IGearVrManagerService.Stub.asInterface(ServiceManager.getService("vr"));
    }

    public boolean isDock() {
        IGearVrManagerService service = service();
        try {
            return service != null && service.isDock();
        } catch (RemoteException e) {
            Log.w(TAG, "isDock", e);
            return false;
        }
    }

    public void setOverlayRestriction(boolean disable, String[] exemptedPackages, int userId) {
        IGearVrManagerService service = service();
        if (service != null) {
            try {
                service.setOverlayRestriction(disable, exemptedPackages, userId);
            } catch (RemoteException e) {
                Log.w(TAG, "setOverlayRestriction", e);
            }
        }
    }
}
