/*
 * Each call looks the service up anew and passes the admin's ContextInfo; if no service is found
 * or a RemoteException is logged, checks answer true and changes answer false. The stub
 * IRestrictionPolicy.asInterface returns null for a binder from another process, so any caller
 * outside the service's own process always gets these defaults, unlike the real SDK class, which
 * reaches the system service through a proxy.
 */
package com.samsung.android.knox.restriction;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox SDK's RestrictionPolicy: asks the restriction policy service ("restriction_policy") for the admin's
 * restrictions; with no such service nothing is restricted and no change is taken.
 */
public class RestrictionPolicy {
    private static final String TAG = "RestrictionPolicy";
    private final ContextInfo mContextInfo;

    public RestrictionPolicy(ContextInfo contextInfo) {
        mContextInfo = contextInfo;
    }

    private IRestrictionPolicy getService() {
        return IRestrictionPolicy.Stub.asInterface(ServiceManager.getService("restriction_policy"));
    }

    /** Same as isScreenCaptureEnabled(false). */
    public boolean isScreenCaptureEnabled() {
        return isScreenCaptureEnabled(false);
    }

    /** Same as isScreenCaptureEnabled(showMsg), for the framework's own checks. */
    public boolean isScreenCaptureEnabledInternal(boolean showMsg) {
        return isScreenCaptureEnabled(showMsg);
    }

    public boolean allowSafeMode(boolean allow) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.allowSafeMode(mContextInfo, allow);
            } catch (RemoteException e) {
                Log.w(TAG, "allowSafeMode", e);
            }
        }
        return false;
    }

    public boolean allowWallpaperChange(boolean allow) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.allowWallpaperChange(mContextInfo, allow);
            } catch (RemoteException e) {
                Log.w(TAG, "allowWallpaperChange", e);
            }
        }
        return false;
    }

    public boolean setLockScreenState(boolean enable) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.setLockScreenState(mContextInfo, enable);
            } catch (RemoteException e) {
                Log.w(TAG, "setLockScreenState", e);
            }
        }
        return false;
    }

    public boolean isAirplaneModeAllowed() {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isAirplaneModeAllowed(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isAirplaneModeAllowed", e);
            }
        }
        return true;
    }

    public boolean isBackupAllowed(boolean showMsg) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isBackupAllowed(mContextInfo, showMsg);
            } catch (RemoteException e) {
                Log.w(TAG, "isBackupAllowed", e);
            }
        }
        return true;
    }

    public boolean isBluetoothEnabled(boolean showMsg) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isBluetoothEnabled(mContextInfo, showMsg);
            } catch (RemoteException e) {
                Log.w(TAG, "isBluetoothEnabled", e);
            }
        }
        return true;
    }

    public boolean isCellularDataAllowed() {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isCellularDataAllowed(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isCellularDataAllowed", e);
            }
        }
        return true;
    }

    public boolean isDeveloperModeAllowed() {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isDeveloperModeAllowed(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isDeveloperModeAllowed", e);
            }
        }
        return true;
    }

    public boolean isHeadphoneEnabled(boolean showMsg) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isHeadphoneEnabled(mContextInfo, showMsg);
            } catch (RemoteException e) {
                Log.w(TAG, "isHeadphoneEnabled", e);
            }
        }
        return true;
    }

    /** As isHomeKeyEnabled(); showMsg only says whether the caller would tell the user. */
    public boolean isHomeKeyEnabled(boolean showMsg) {
        return isHomeKeyEnabled();
    }

    public boolean isHomeKeyEnabled() {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isHomeKeyEnabled(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isHomeKeyEnabled", e);
            }
        }
        return true;
    }

    public boolean isLockScreenEnabled(boolean showMsg) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isLockScreenEnabled(mContextInfo, showMsg);
            } catch (RemoteException e) {
                Log.w(TAG, "isLockScreenEnabled", e);
            }
        }
        return true;
    }

    public boolean isPowerOffAllowed() {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isPowerOffAllowed(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isPowerOffAllowed", e);
            }
        }
        return true;
    }

    public boolean isPowerSavingModeAllowed() {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isPowerSavingModeAllowed(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isPowerSavingModeAllowed", e);
            }
        }
        return true;
    }

    public boolean isScreenCaptureEnabled(boolean showMsg) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isScreenCaptureEnabled(mContextInfo, showMsg);
            } catch (RemoteException e) {
                Log.w(TAG, "isScreenCaptureEnabled", e);
            }
        }
        return true;
    }

    public boolean isSettingsChangesAllowed(boolean showMsg) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isSettingsChangesAllowed(mContextInfo, showMsg);
            } catch (RemoteException e) {
                Log.w(TAG, "isSettingsChangesAllowed", e);
            }
        }
        return true;
    }

    public boolean isStatusBarExpansionAllowed() {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isStatusBarExpansionAllowed(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isStatusBarExpansionAllowed", e);
            }
        }
        return true;
    }

    public boolean isUsbDebuggingEnabled() {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isUsbDebuggingEnabled(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isUsbDebuggingEnabled", e);
            }
        }
        return true;
    }

    public boolean isUsbMediaPlayerAvailable(boolean showMsg) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isUsbMediaPlayerAvailable(mContextInfo, showMsg);
            } catch (RemoteException e) {
                Log.w(TAG, "isUsbMediaPlayerAvailable", e);
            }
        }
        return true;
    }

    public boolean isWiFiEnabled(boolean showMsg) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.isWiFiEnabled(mContextInfo, showMsg);
            } catch (RemoteException e) {
                Log.w(TAG, "isWiFiEnabled", e);
            }
        }
        return true;
    }

    public boolean setScreenCapture(boolean allow) {
        IRestrictionPolicy service = getService();
        if (service != null) {
            try {
                return service.setScreenCapture(mContextInfo, allow);
            } catch (RemoteException e) {
                Log.w(TAG, "setScreenCapture", e);
            }
        }
        return false;
    }
}
