/*
 * Stand-in for ITvCommon, the TV-chip vendor's binder interface of common TV functions (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITvCommon extends IInterface {
    void SetInputSourceStatus(short[] status) throws RemoteException;

    boolean isPreviousSourceDTV() throws RemoteException;

    abstract class Stub extends Binder implements ITvCommon {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvCommon";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvCommon asInterface(IBinder obj) {
            return obj == null ? null : (ITvCommon) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
