package com.samsung.android.knox.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the location policy service ("location_policy"). In-process only: asInterface hands back the local service object.
 */
public interface ILocationPolicy extends IInterface {
    boolean isGPSStateChangeAllowed(ContextInfo cxtInfo) throws RemoteException;

    abstract class Stub extends Binder implements ILocationPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.location.ILocationPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationPolicy asInterface(IBinder binder) {
            return binder == null ? null : (ILocationPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
