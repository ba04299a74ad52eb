/*
 * Binder glue for one callback method. asInterface returns the local Stub object when the binder
 * lives in the same process; otherwise it returns a Proxy. The Proxy writes the interface token,
 * the profile name and the status into a Parcel and sends it. The Stub's onTransact checks the
 * token and reads the two values back in the same order before calling the implementer's
 * onStatusChanged.
 */
package com.melletra.vpn.android.velo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback handed to IEnterpriseMelletraVpnService.start/stop/removeConnection: the VPN app reports
 * the new status of the profile through it once the asynchronous operation is done.
 */
public interface IEnterpriseStatusCallback extends IInterface {
    void onStatusChanged(String profileName, int status) throws RemoteException;

    public static abstract class Stub extends Binder implements IEnterpriseStatusCallback {
        private static final String DESCRIPTOR = "com.melletra.vpn.android.velo.IEnterpriseStatusCallback";
        /**
         * The only transaction code; the Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEnterpriseStatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from the same process yields the implementation object itself, so the call
            // skips parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEnterpriseStatusCallback) {
                return (IEnterpriseStatusCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the standard descriptor query without calling the implementation.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onStatusChanged) {
                // Throws SecurityException if the sender's token is not this descriptor. Reads
                // must follow the Proxy's write order: string first, then int.
                data.enforceInterface(DESCRIPTOR);
                onStatusChanged(data.readString(), data.readInt());
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IEnterpriseStatusCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStatusChanged(String profileName, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(profileName);
                    data.writeInt(status);
                    // FLAG_ONEWAY with a null reply means the call returns without waiting, and
                    // failures inside the callee are not reported back to this side.
                    mRemote.transact(TRANSACTION_onStatusChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally, so the Parcel goes back to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
