package com.samsung.android.knox.application;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import java.util.List;

/**
 * Stand-in for the knox SDK's ApplicationPolicy: the client of the application policy service ("application_policy").
 */
public class ApplicationPolicy {
    private static final String TAG = "ApplicationPolicy";
    private final ContextInfo mContextInfo;

    public ApplicationPolicy(ContextInfo contextInfo) {
        mContextInfo = contextInfo;
    }

    private IApplicationPolicy getService() {
        return IApplicationPolicy.Stub.asInterface(ServiceManager.getService("application_policy"));
    }

    public int applyRuntimePermissions(AppIdentity appIdentity, List<String> permissions, int state) {
        IApplicationPolicy service = getService();
        if (service != null) {
            try {
                return service.applyRuntimePermissions(mContextInfo, appIdentity, permissions, state);
            } catch (RemoteException e) {
                Log.w(TAG, "applyRuntimePermissions", e);
            }
        }
        return -1;
    }

    public Bundle getApplicationRestrictions(ComponentName admin, String packageName) {
        IApplicationPolicy service = getService();
        if (service != null) {
            try {
                return service.getApplicationRestrictions(mContextInfo, admin, packageName);
            } catch (RemoteException e) {
                Log.w(TAG, "getApplicationRestrictions", e);
            }
        }
        return null;
    }

    public boolean removePackagesFromDisableClipboardBlackList(List<String> packageList) {
        IApplicationPolicy service = getService();
        if (service != null) {
            try {
                return service.removePackagesFromDisableClipboardBlackList(mContextInfo, packageList);
            } catch (RemoteException e) {
                Log.w(TAG, "removePackagesFromDisableClipboardBlackList", e);
            }
        }
        return false;
    }

    public boolean getApplicationStateEnabled(String packageName) {
        IApplicationPolicy service = getService();
        if (service != null) {
            try {
                return service.getApplicationStateEnabled(mContextInfo, packageName);
            } catch (RemoteException e) {
                Log.w(TAG, "getApplicationStateEnabled", e);
            }
        }
        return true;
    }

    public boolean setDisableApplication(String packageName) {
        IApplicationPolicy service = getService();
        if (service != null) {
            try {
                return service.setDisableApplication(mContextInfo, packageName);
            } catch (RemoteException e) {
                Log.w(TAG, "setDisableApplication", e);
            }
        }
        return false;
    }

    public boolean setEnableApplication(String packageName) {
        IApplicationPolicy service = getService();
        if (service != null) {
            try {
                return service.setEnableApplication(mContextInfo, packageName);
            } catch (RemoteException e) {
                Log.w(TAG, "setEnableApplication", e);
            }
        }
        return false;
    }
}
