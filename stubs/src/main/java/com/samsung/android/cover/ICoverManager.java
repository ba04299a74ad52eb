/*
 * Stand-in for the OEM framework's AIDL interface com.samsung.android.cover.ICoverManager (the cover
 * service, "cover"; not rebuilt here). Local binder: asInterface hands out what is registered in this
 * process, or null.
 */
package com.samsung.android.cover;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICoverManager extends IInterface {
    String DESCRIPTOR = "com.samsung.android.cover.ICoverManager";

    /** The cover app's window was covered (true) or uncovered; returns the cover's result flags. */
    int onCoverAppCovered(boolean covered) throws RemoteException;

    void sendPowerKeyToCover() throws RemoteException;

    abstract class Stub extends Binder implements ICoverManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICoverManager asInterface(IBinder binder) {
            return binder == null ? null : (ICoverManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
