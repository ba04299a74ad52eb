/*
 * Lets the power log service report progress back to a client. The service holds a Proxy for each
 * client's callback binder, and each call becomes a transaction that the client's Stub turns into
 * onPowerLogSaving or onPowerLogSaved. The saving call sends only the path, while the saved call
 * sends the path and then the result as an int.
 */
package com.ralneza.PowerMonitor.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** What the power log saving service tells its clients about a save or copy (AIDL form). */
public interface IPwlCallback extends IInterface {
    void onPowerLogSaving(String path) throws RemoteException;

    void onPowerLogSaved(String path, boolean result) throws RemoteException;

    abstract class Stub extends Binder implements IPwlCallback {
        private static final String DESCRIPTOR = "com.ralneza.PowerMonitor.service.aidl.IPwlCallback";
        static final int TRANSACTION_onPowerLogSaving = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPowerLogSaved = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPwlCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A callback in the same process is used as it is; a remote one gets a Proxy.
            return local instanceof IPwlCallback ? (IPwlCallback) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onPowerLogSaving:
                    // Checked inside each case, so unknown codes reach Binder's default handling
                    // without reading the token.
                    data.enforceInterface(DESCRIPTOR);
                    onPowerLogSaving(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPowerLogSaved:
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order Proxy.call writes them, path and then result, where any
                    // nonzero int counts as true.
                    onPowerLogSaved(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPwlCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPowerLogSaving(String path) throws RemoteException {
                call(TRANSACTION_onPowerLogSaving, path, null);
            }

            @Override
            public void onPowerLogSaved(String path, boolean result) throws RemoteException {
                call(TRANSACTION_onPowerLogSaved, path, result);
            }

            /**
             * A boxed Boolean lets one method serve both calls: the saving call passes null and
             * sends no int, so a result is written only for the saved call.
             */
            private void call(int code, String path, Boolean result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    // true is sent as 1 and false as 0; for example, onPowerLogSaved(p, false)
                    // writes p and then 0.
                    if (result != null) data.writeInt(result ? 1 : 0);
                    // Flag 0 makes this a two-way call, so the service waits until the client's
                    // callback returns.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
