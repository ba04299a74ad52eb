/*
 * Stand-in for the OEM framework's binder interface of the "ParamService" system service (the param partition).
 */
package com.ixlalor.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IParamService extends IInterface {
    String DESCRIPTOR = "com.ixlalor.os.IParamService";

    int getParamIntSYNC(int paramId) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IParamService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IParamService asInterface(IBinder obj) {
            return obj == null ? null : (IParamService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
