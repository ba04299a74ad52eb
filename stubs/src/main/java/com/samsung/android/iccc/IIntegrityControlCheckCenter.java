/*
 * Stand-in for the OEM framework's AIDL interface com.samsung.android.iccc.IIntegrityControlCheckCenter
 * (the TrustZone integrity check centre, "iccc", a device service not rebuilt here). Local binder:
 * asInterface hands out what is registered in this process, or null.
 */
package com.samsung.android.iccc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IIntegrityControlCheckCenter extends IInterface {
    String DESCRIPTOR = "com.samsung.android.iccc.IIntegrityControlCheckCenter";

    int getSecureData(int type) throws RemoteException;

    abstract class Stub extends Binder implements IIntegrityControlCheckCenter {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIntegrityControlCheckCenter asInterface(IBinder binder) {
            return binder == null ? null : (IIntegrityControlCheckCenter) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
