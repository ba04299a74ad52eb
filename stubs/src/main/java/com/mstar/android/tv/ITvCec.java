/*
 * Stand-in for ITvCec, the TV-chip vendor's binder interface of CEC (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITvCec extends IInterface {
    abstract class Stub extends Binder implements ITvCec {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvCec";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvCec asInterface(IBinder obj) {
            return obj == null ? null : (ITvCec) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
