/*
 * A Binder service that holds two IBinder proxies, stores them when a root or system caller
 * registers them, and hands them back to any caller: index 0 is the request proxy and index 1 is
 * the control proxy. Both of these paths do nothing unless OpFeatures reports feature 11. publish
 * must run first, because it sets mContext and registers this binder under the name that
 * getDefault's lazy Singleton looks up. The other two calls pass straight through to the am and pm
 * injector classes.
 */
package com.ixlalor.android.server.permissioncontrol;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.OpFeatures;
import android.util.Singleton;
import android.util.Slog;

import com.android.server.am.PermissionAmInjector;
import com.android.server.pm.PermissionPmInjector;
import com.ixlalor.permissioncontrol.IOPPermissionControl;

public class OPPermissionControlService extends IOPPermissionControl.Stub {
    final static boolean DEBUG = Build.IS_DEBUGGABLE;
    final static String TAG = "OPPermissionControlService";
    /**
     * Both proxies are static, so every instance shares them for the life of the process, and each
     * stays null until it is registered.
     */
    private static IBinder  mPermissionControlServiceBinderProxy;
    private static IBinder  mPermissionRequestServiceBinderProxy;

    private Context mContext;

    public static IOPPermissionControl getDefault() {
        return sCREATOR.get();
    }
    private static final Singleton<IOPPermissionControl> sCREATOR = new Singleton<IOPPermissionControl>() {
        // Returns null and logs an error when no binder is registered under the name yet, which is
        // the case before publish has run.
        protected IOPPermissionControl create() {
            IOPPermissionControl oppermission = null;
            IBinder b = ServiceManager.getService("oneplus_permission_control_service");
            if (null != b) {
                oppermission = IOPPermissionControl.Stub.asInterface(b);
                if (null == oppermission) {
                    Slog.e(TAG, "can't get service interface: OPPermissionControlManager");
                }
            } else {
                Slog.e(TAG, "can't get service binder: OPPermissionControlManager");
            }
            return oppermission;
        }
    };

    public OPPermissionControlService() {
        if (DEBUG) Slog.d(TAG, "construct called");
    }

    public void isRequestPermission(boolean isRequest) {
        PermissionAmInjector.isRequestPermission(isRequest);
    }

    public void setPermissionServiceBinderProxy(IBinder proxy, int serviceIndex) {
        if (!OpFeatures.isSupport(new int[] {11})) {
            return;
        }
        int caller = Binder.getCallingUid();
        // Only root and system may register the proxies
        if (caller != 0 && caller != 1000) {
            throw new SecurityException("setPermissionServiceBinderProxy called from non-system process");
        }
        // Any index other than 0 or 1 is ignored without an error, and both proxies stay as they
        // were.
        switch (serviceIndex) {
            case 0:
                mPermissionRequestServiceBinderProxy = proxy;
                Slog.i(TAG, "set request service proxy done");
                break;
            case 1:
                mPermissionControlServiceBinderProxy = proxy;
                Slog.i(TAG, "set control service proxy done");
                break;
        }
    }

    public IBinder getPermissionService(int serviceIndex) {
        if (!OpFeatures.isSupport(new int[] {11})) {
            return null;
        }
        // Uses the same mapping as the setter. The result is null for an unknown index, for a
        // proxy that was never set, or when the feature is off, and no uid check guards this read.
        switch (serviceIndex) {
            case 0:
                return mPermissionRequestServiceBinderProxy;
            case 1:
                return mPermissionControlServiceBinderProxy;
                default: return null;
        }
    }

    public void resetApplicationPermissions() {
        // Depends on publish having set mContext, otherwise this throws NullPointerException. The
        // reset targets the user of the published context, not the calling user.
        mContext.enforceCallingOrSelfPermission(android.Manifest.permission.REVOKE_RUNTIME_PERMISSIONS,
                "resetApplicationPermissions");
        PermissionPmInjector.resetApplicationPermissions(mContext.getUserId());
    }

    public void publish(Context context) {
        if (DEBUG) Slog.d(TAG, "publish context=" + context);
        mContext = context;
        // Uses the same name that getDefault resolves, so getDefault returns null until this call
        // has run.
        ServiceManager.addService("oneplus_permission_control_service", asBinder());
    }

}
