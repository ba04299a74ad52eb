/*
 * Stand-in for ITvMhl, the TV-chip vendor's binder interface of MHL (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITvMhl extends IInterface {
    boolean IRKeyProcess(int keycode, boolean bIsRelease) throws RemoteException;

    boolean CbusStatus() throws RemoteException;

    boolean IsMhlPortInUse() throws RemoteException;

    void setDebugMode(boolean mode) throws RemoteException;

    void setAutoSwitch(boolean isOpen) throws RemoteException;

    boolean getAutoSwitch() throws RemoteException;

    abstract class Stub extends Binder implements ITvMhl {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvMhl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvMhl asInterface(IBinder obj) {
            return obj == null ? null : (ITvMhl) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
