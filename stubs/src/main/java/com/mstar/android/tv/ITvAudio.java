/*
 * Stand-in for ITvAudio, the TV-chip vendor's binder interface of TV audio (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITvAudio extends IInterface {
    int getSoundMode() throws RemoteException;

    boolean setSoundMode(int mode) throws RemoteException;

    abstract class Stub extends Binder implements ITvAudio {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvAudio";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvAudio asInterface(IBinder obj) {
            return obj == null ? null : (ITvAudio) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
