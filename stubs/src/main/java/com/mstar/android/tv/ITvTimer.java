/*
 * Stand-in for ITvTimer, the TV-chip vendor's binder interface of TV timers (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITvTimer extends IInterface {
    int getSleepMode() throws RemoteException;

    boolean setSleepMode(int mode) throws RemoteException;

    abstract class Stub extends Binder implements ITvTimer {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvTimer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvTimer asInterface(IBinder obj) {
            return obj == null ? null : (ITvTimer) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
