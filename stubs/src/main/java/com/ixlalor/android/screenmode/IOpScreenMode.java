/*
 * Stand-in for the OEM framework's binder interface of the "opscreenmode" system service: the
 * refresh rate an app asks for.
 */
package com.ixlalor.android.screenmode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpScreenMode extends IInterface {
    String DESCRIPTOR = "com.ixlalor.android.screenmode.IOpScreenMode";

    void setRefreshRate(IBinder token, int rate) throws RemoteException;

    int getRawRefreshRate(String pkgName) throws RemoteException;

    void updateScenario(int rate) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOpScreenMode {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpScreenMode asInterface(IBinder obj) {
            return obj == null ? null : (IOpScreenMode) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
