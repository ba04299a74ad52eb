/*
 * Stand-in for the OEM framework's AIDL interface com.samsung.android.vr.IGearVrStateCallbacks (told of each Gear VR state change). Local binder: asInterface hands out the object of this process.
 */
package com.samsung.android.vr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGearVrStateCallbacks extends IInterface {
    String DESCRIPTOR = "com.samsung.android.vr.IGearVrStateCallbacks";

    void onGearVrStateChanged(int state, int deviceType) throws RemoteException;

    abstract class Stub extends Binder implements IGearVrStateCallbacks {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGearVrStateCallbacks asInterface(IBinder binder) {
            return binder == null ? null : (IGearVrStateCallbacks) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
