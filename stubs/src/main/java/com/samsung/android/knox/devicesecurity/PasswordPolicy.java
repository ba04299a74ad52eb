package com.samsung.android.knox.devicesecurity;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox SDK's PasswordPolicy: asks the password policy service ("password_policy"); with no such
 * service no change is requested and nothing is set.
 */
public class PasswordPolicy {
    private static final String TAG = "PasswordPolicy";
    private final ContextInfo mContextInfo;

    public PasswordPolicy(ContextInfo contextInfo) {
        mContextInfo = contextInfo;
    }

    private IPasswordPolicy getService() {
        return IPasswordPolicy.Stub.asInterface(ServiceManager.getService("password_policy"));
    }

    /** Whether a password change is requested for the given user. */
    public int isChangeRequestedAsUser(int userId) {
        IPasswordPolicy service = getService();
        if (service != null) {
            try {
                return service.isChangeRequestedAsUser(userId);
            } catch (RemoteException e) {
                Log.w(TAG, "isChangeRequestedAsUser", e);
            }
        }
        return 0;
    }

    public int isChangeRequested() {
        IPasswordPolicy service = getService();
        if (service != null) {
            try {
                return service.isChangeRequested(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "isChangeRequested", e);
            }
        }
        return 0;
    }

    public int getMaximumFailedPasswordsForDeviceDisable() {
        IPasswordPolicy service = getService();
        if (service != null) {
            try {
                return service.getMaximumFailedPasswordsForDeviceDisable(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "getMaximumFailedPasswordsForDeviceDisable", e);
            }
        }
        return 0;
    }

    public boolean setMaximumFailedPasswordsForDeviceDisable(int num) {
        IPasswordPolicy service = getService();
        if (service != null) {
            try {
                return service.setMaximumFailedPasswordsForDeviceDisable(mContextInfo, num);
            } catch (RemoteException e) {
                Log.w(TAG, "setMaximumFailedPasswordsForDeviceDisable", e);
            }
        }
        return false;
    }

    public boolean setBiometricAuthenticationEnabled(int bioAuth, boolean enable) {
        IPasswordPolicy service = getService();
        if (service != null) {
            try {
                return service.setBiometricAuthenticationEnabled(mContextInfo, bioAuth, enable);
            } catch (RemoteException e) {
                Log.w(TAG, "setBiometricAuthenticationEnabled", e);
            }
        }
        return false;
    }
}
