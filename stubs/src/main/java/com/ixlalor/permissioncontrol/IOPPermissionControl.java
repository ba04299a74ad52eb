/*
 * Stand-in for the OEM framework's binder interface of the "oneplus_permission_control_service" system service.
 */
package com.ixlalor.permissioncontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOPPermissionControl extends IInterface {
    String DESCRIPTOR = "com.ixlalor.permissioncontrol.IOPPermissionControl";

    void isRequestPermission(boolean isRequest) throws RemoteException;

    void setPermissionServiceBinderProxy(IBinder proxy, int serviceIndex) throws RemoteException;

    IBinder getPermissionService(int serviceIndex) throws RemoteException;

    void resetApplicationPermissions() throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOPPermissionControl {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOPPermissionControl asInterface(IBinder obj) {
            return obj == null ? null : (IOPPermissionControl) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
