package com.samsung.android.knox.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the roaming policy service ("roaming_policy"). In-process only: asInterface hands back the local service object.
 */
public interface IRoamingPolicy extends IInterface {
    boolean isRoamingDataEnabled(ContextInfo cxtInfo) throws RemoteException;

    abstract class Stub extends Binder implements IRoamingPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.net.IRoamingPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRoamingPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IRoamingPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
