/*
 * Stand-in for the OEM OIMC engine's callback interface: a function that the engine starts, stops or configures.
 */
package com.ixlalor.core.oimc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOIMCRemoteAction extends IInterface {
    String DESCRIPTOR = "com.ixlalor.core.oimc.IOIMCRemoteAction";

    int onStart(String[] args) throws RemoteException;

    int onStop(String[] args) throws RemoteException;

    int onConfig(String config) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOIMCRemoteAction {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOIMCRemoteAction asInterface(IBinder obj) {
            return obj == null ? null : (IOIMCRemoteAction) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
