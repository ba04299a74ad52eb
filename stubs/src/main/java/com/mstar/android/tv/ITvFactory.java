/*
 * Stand-in for ITvFactory, the TV-chip vendor's binder interface of factory settings (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITvFactory extends IInterface {
    abstract class Stub extends Binder implements ITvFactory {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvFactory";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvFactory asInterface(IBinder obj) {
            return obj == null ? null : (ITvFactory) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
