/*
 * Stand-in for the OEM framework's binder interface of the "openid" system service.
 */
package com.ixlalor.android.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpOpenIdManager extends IInterface {
    String DESCRIPTOR = "com.ixlalor.android.openid.IOpOpenIdManager";

    String getOpenId(String pkgName, int level, String type) throws RemoteException;

    void clearOpenId(String pkgName, int level, String type) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOpOpenIdManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpOpenIdManager asInterface(IBinder obj) {
            return obj == null ? null : (IOpOpenIdManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
