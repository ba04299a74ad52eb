/*
 * Client of the kiosk mode service. It looks the binder up again on every query, and answers with
 * unrestricted defaults when the service is absent or a call fails.
 */
package com.samsung.android.knox.kiosk;

import android.content.Context;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox SDK's KioskMode: the client of the kiosk mode service ("kioskmode", outside
 * the project) for the calling process. Without the service nothing is restricted: kiosk mode is
 * off, the status bar shown, air command and multi window allowed.
 */
public class KioskMode {
    public static final String ACTION_REFRESH_HWKEY_INTERNAL = "com.samsung.android.knox.intent.action.REFRESH_HWKEY_INTERNAL";
    private static final String TAG = "KioskMode";

    private final ContextInfo mContextInfo;

    private KioskMode(ContextInfo contextInfo) {
        this.mContextInfo = contextInfo;
    }

    public static KioskMode getInstance(Context context) {
        return new KioskMode(new ContextInfo(Process.myUid()));
    }

    private static IKioskMode getService() {
        return IKioskMode.Stub.asInterface(ServiceManager.getService("kioskmode"));
    }

    public boolean isKioskModeEnabled() {
        IKioskMode service = getService();
        try {
            return service != null && service.isKioskModeEnabled(mContextInfo);
        } catch (RemoteException e) {
            Log.w(TAG, "isKioskModeEnabled", e);
            return false;
        }
    }

    public boolean isStatusBarHidden() {
        IKioskMode service = getService();
        try {
            return service != null && service.isStatusBarHidden(mContextInfo);
        } catch (RemoteException e) {
            Log.w(TAG, "isStatusBarHidden", e);
            return false;
        }
    }

    public boolean isAirCommandModeAllowed() {
        IKioskMode service = getService();
        try {
            return service == null || service.isAirCommandModeAllowed(mContextInfo);
        } catch (RemoteException e) {
            Log.w(TAG, "isAirCommandModeAllowed", e);
            return true;
        }
    }

    public boolean isMultiWindowModeAllowed() {
        IKioskMode service = getService();
        try {
            return service == null || service.isMultiWindowModeAllowed(mContextInfo);
        } catch (RemoteException e) {
            Log.w(TAG, "isMultiWindowModeAllowed", e);
            return true;
        }
    }
}
