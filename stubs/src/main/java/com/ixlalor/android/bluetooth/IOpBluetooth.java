/*
 * Stand-in for the OEM framework's binder interface of the "oneplus_bluetooth_service" system service.
 */
package com.ixlalor.android.bluetooth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpBluetooth extends IInterface {
    String DESCRIPTOR = "com.ixlalor.android.bluetooth.IOpBluetooth";

    boolean reportEnableInfo(boolean enable, int reason, String packageName) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOpBluetooth {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpBluetooth asInterface(IBinder obj) {
            return obj == null ? null : (IOpBluetooth) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
