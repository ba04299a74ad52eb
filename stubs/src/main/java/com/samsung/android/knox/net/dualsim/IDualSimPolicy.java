package com.samsung.android.knox.net.dualsim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the dual SIM policy ("dualsim_policy"). In-process only: asInterface hands back the local service object.
 */
public interface IDualSimPolicy extends IInterface {
    boolean clearPreferredSimSlot(ContextInfo cInfo) throws RemoteException;

    int getPreferredSimSlot(ContextInfo cInfo) throws RemoteException;

    boolean setPreferredSimSlot(ContextInfo cInfo, int simSlot) throws RemoteException;

    abstract class Stub extends Binder implements IDualSimPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.net.dualsim.IDualSimPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDualSimPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IDualSimPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
