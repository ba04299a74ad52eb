/*
 * Stand-in for the OEM framework's AIDL interface com.samsung.android.multiwindow.ISideScreenEventListener: told
 * of each side-screen change (mode, visibility, windows drawn in a side-screen windowing mode). Local binder:
 * asInterface hands out the object of this process.
 */
package com.samsung.android.multiwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISideScreenEventListener extends IInterface {
    String DESCRIPTOR = "com.samsung.android.multiwindow.ISideScreenEventListener";

    void onSideScreenModeChanged(int mode) throws RemoteException;

    void onSideScreenVisibilityChanged(boolean visible) throws RemoteException;

    void onSideScreenWindowsDrawn(int windowingMode) throws RemoteException;

    abstract class Stub extends Binder implements ISideScreenEventListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISideScreenEventListener asInterface(IBinder binder) {
            return binder == null ? null : (ISideScreenEventListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
