/*
 * Forwards each admin and permission check to the "enterprise_policy" binder, which it looks up
 * again on every call, and rethrows a RemoteException as a SecurityException that wraps it. The
 * single-permission overloads wrap the permission in a one-element list. Lookups of delegated
 * contexts and active admins instead give null or an empty list. Each policy getter builds a new
 * client that shares this manager's ContextInfo, except the shared-device policy.
 */
package com.samsung.android.knox;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.devicesecurity.PasswordPolicy;
import com.samsung.android.knox.location.LocationPolicy;
import com.samsung.android.knox.lockscreen.BootBanner;
import com.samsung.android.knox.net.RoamingPolicy;
import com.samsung.android.knox.net.wifi.WifiPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the knox SDK's EnterpriseDeviceManager ("enterprise_policy_new"): the client of the
 * enterprise device manager service ("enterprise_policy", IEnterpriseDeviceManager), which checks
 * admins and their permissions, and the factory of the policy clients. With no service every admin
 * check fails with a SecurityException.
 */
public class EnterpriseDeviceManager {
    private static final String TAG = "EnterpriseDeviceManager";
    private final Context mContext;
    private final ContextInfo mContextInfo;

    public EnterpriseDeviceManager(Context context) {
        // Outside a binder transaction, Binder.getCallingUid gives this process's own uid, and
        // this constructor always sets the container id to 0.
        this(context, new ContextInfo(Binder.getCallingUid(), 0));
    }

    public EnterpriseDeviceManager(Context context, ContextInfo contextInfo) {
        mContext = context;
        mContextInfo = contextInfo;
    }

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager(context);
    }

    private static IEnterpriseDeviceManager getService() {
        return IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
    }

    private static IEnterpriseDeviceManager service() {
        IEnterpriseDeviceManager service = getService();
        if (service == null) {
            throw new SecurityException("enterprise device manager service is not running");
        }
        return service;
    }

    private static List<String> list(String permission) {
        return new ArrayList<>(Collections.singletonList(permission));
    }

    public ContextInfo enforceActiveAdminPermission(String permission) {
        return enforceActiveAdminPermission(list(permission));
    }

    public ContextInfo enforceActiveAdminPermission(List<String> permissions) {
        try {
            return service().enforceActiveAdminPermission(permissions);
        } catch (RemoteException e) {
            throw new SecurityException(e);
        }
    }

    public ContextInfo enforceActiveAdminPermissionByContext(ContextInfo ctx, String permission) {
        return enforceActiveAdminPermissionByContext(ctx, list(permission));
    }

    public ContextInfo enforceActiveAdminPermissionByContext(ContextInfo ctx, List<String> permissions) {
        try {
            return service().enforceActiveAdminPermissionByContext(ctx, permissions);
        } catch (RemoteException e) {
            throw new SecurityException(e);
        }
    }

    public ContextInfo enforceOwnerOnlyAndActiveAdminPermission(ContextInfo ctx, String permission) {
        return enforceOwnerOnlyAndActiveAdminPermission(ctx, list(permission));
    }

    public ContextInfo enforceOwnerOnlyAndActiveAdminPermission(ContextInfo ctx, List<String> permissions) {
        try {
            return service().enforceOwnerOnlyAndActiveAdminPermission(ctx, permissions);
        } catch (RemoteException e) {
            throw new SecurityException(e);
        }
    }

    public ContextInfo enforcePermissionByContext(ContextInfo ctx, String permission) {
        return enforcePermissionByContext(ctx, list(permission));
    }

    public ContextInfo enforcePermissionByContext(ContextInfo ctx, List<String> permissions) {
        try {
            return service().enforcePermissionByContext(ctx, permissions);
        } catch (RemoteException e) {
            throw new SecurityException(e);
        }
    }

    public ContextInfo enforceOwnerOnlyPermissionByContext(ContextInfo ctx, List<String> permissions) {
        try {
            return service().enforceOwnerOnlyPermissionByContext(ctx, permissions);
        } catch (RemoteException e) {
            throw new SecurityException(e);
        }
    }

    /** The admin's context when the caller is a package an admin with the permission delegated to, else null. */
    public ContextInfo getAdminContextIfCallerInCertWhiteList(String permission) {
        return getAdminContextIfCallerInCertWhiteList(list(permission));
    }

    public ContextInfo getAdminContextIfCallerInCertWhiteList(List<String> permissions) {
        IEnterpriseDeviceManager service = getService();
        try {
            return service == null ? null : service.getAdminContextIfCallerInCertWhiteList(permissions);
        } catch (RemoteException e) {
            return null;
        }
    }

    /** The active admins of the given user, each with its receiver. */
    public List<EnterpriseDeviceAdminInfo> getActiveAdminsInfo(int userId) {
        List<EnterpriseDeviceAdminInfo> infos = new ArrayList<>();
        for (ComponentName admin : getActiveAdmins(userId)) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = admin.getPackageName();
            ri.activityInfo.name = admin.getClassName();
            infos.add(new EnterpriseDeviceAdminInfo(ri));
        }
        return infos;
    }

    public List<ComponentName> getActiveAdmins() {
        return getActiveAdmins(UserHandle.getUserId(mContextInfo.mCallerUid));
    }

    public List<ComponentName> getActiveAdmins(int userId) {
        IEnterpriseDeviceManager service = getService();
        try {
            // A null list from the service, or no service at all, becomes a fresh empty list, so
            // callers can iterate without checking for null.
            List<ComponentName> admins = service == null ? null : service.getActiveAdmins(userId);
            return admins == null ? new ArrayList<>() : admins;
        } catch (RemoteException e) {
            Log.w(TAG, "getActiveAdmins", e);
            return new ArrayList<>();
        }
    }

    /** The smallest screen lock timeout the device admins set, 0 for none. */
    public long getMaximumTimeToLock() {
        DevicePolicyManager dpm = mContext.getSystemService(DevicePolicyManager.class);
        return dpm == null ? 0 : dpm.getMaximumTimeToLock(null);
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy(mContextInfo);
    }

    public PasswordPolicy getPasswordPolicy() {
        return new PasswordPolicy(mContextInfo);
    }

    public WifiPolicy getWifiPolicy() {
        return new WifiPolicy(mContextInfo);
    }

    public RoamingPolicy getRoamingPolicy() {
        return new RoamingPolicy(mContextInfo);
    }

    public LocationPolicy getLocationPolicy() {
        return new LocationPolicy(mContextInfo);
    }

    public BootBanner getBootBanner() {
        return new BootBanner(mContextInfo);
    }

    public DeviceSecurityPolicy getDeviceSecurityPolicy() {
        return new DeviceSecurityPolicy(mContextInfo);
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy(mContextInfo);
    }

    public com.samsung.android.knox.shareddevice.EnterpriseSharedDevicePolicy getEnterpriseSharedDevicePolicy() {
        return new com.samsung.android.knox.shareddevice.EnterpriseSharedDevicePolicy();
    }

    public com.samsung.android.knox.net.firewall.Firewall getFirewall() {
        return new com.samsung.android.knox.net.firewall.Firewall(mContextInfo);
    }
}
