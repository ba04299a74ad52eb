/*
 * Stand-in for the OEM framework's binder interface of the "hypnus" system service (the performance scene daemon's front).
 */
package com.android.internal.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHypnusService extends IInterface {
    String DESCRIPTOR = "com.android.internal.app.IHypnusService";

    void hypnusSetPackage(int uid, String packageName) throws RemoteException;

    void hypnusSetScene(String packageName, String activityName, int type, int pid) throws RemoteException;

    void hypnusScreenStatus(int status) throws RemoteException;

    boolean isHypnusOK() throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IHypnusService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHypnusService asInterface(IBinder obj) {
            return obj == null ? null : (IHypnusService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
