/*
 * Carries the power log service calls across processes. A client gets an IPowerLogService from
 * asInterface, and a call on a Proxy is packed into a Parcel with the interface token and one
 * argument, then sent as a numbered transaction. Stub.onTransact unpacks it into a call on the
 * service's own implementation. Save, copy and delete send a path string, while register and
 * unregister send a callback binder so the service can answer through IPwlCallback.
 */
package com.ralneza.PowerMonitor.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The power log saving service: save, copy or delete the power log under a path (AIDL form). */
public interface IPowerLogService extends IInterface {
    void savePowerLog(String path) throws RemoteException;

    void copyPowerLog(String path) throws RemoteException;

    void deletePowerLog(String path) throws RemoteException;

    void registerIPwlCallback(IPwlCallback callback) throws RemoteException;

    void unRegisterIPwlCallback(IPwlCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPowerLogService {
        private static final String DESCRIPTOR = "com.ralneza.PowerMonitor.service.aidl.IPowerLogService";
        /**
         * Codes run in order from FIRST_CALL_TRANSACTION, and both Proxy.call and onTransact rely
         * on this order, with the two callback codes last.
         */
        static final int TRANSACTION_savePowerLog = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_copyPowerLog = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_deletePowerLog = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerIPwlCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unRegisterIPwlCallback = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPowerLogService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the local Stub is returned directly and calls skip parceling;
            // otherwise a Proxy wraps the remote binder.
            return local instanceof IPowerLogService ? (IPowerLogService) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the five are left to Binder, so the default branch below can only be
            // the unregister code.
            if (code < TRANSACTION_savePowerLog || code > TRANSACTION_unRegisterIPwlCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            // Fails unless the caller first wrote this interface's token, as Proxy.call does.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_savePowerLog: savePowerLog(data.readString()); break;
                case TRANSACTION_copyPowerLog: copyPowerLog(data.readString()); break;
                case TRANSACTION_deletePowerLog: deletePowerLog(data.readString()); break;
                case TRANSACTION_registerIPwlCallback:
                    // A null binder from the proxy becomes a null callback here, since asInterface
                    // returns null for null.
                    registerIPwlCallback(IPwlCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    unRegisterIPwlCallback(IPwlCallback.Stub.asInterface(data.readStrongBinder()));
            }
            // Pairs with reply.readException in the proxy, which returns normally when it reads
            // this marker.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPowerLogService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void savePowerLog(String path) throws RemoteException {
                call(TRANSACTION_savePowerLog, path, null);
            }

            @Override
            public void copyPowerLog(String path) throws RemoteException {
                call(TRANSACTION_copyPowerLog, path, null);
            }

            @Override
            public void deletePowerLog(String path) throws RemoteException {
                call(TRANSACTION_deletePowerLog, path, null);
            }

            @Override
            public void registerIPwlCallback(IPwlCallback callback) throws RemoteException {
                call(TRANSACTION_registerIPwlCallback, null, callback);
            }

            @Override
            public void unRegisterIPwlCallback(IPwlCallback callback) throws RemoteException {
                call(TRANSACTION_unRegisterIPwlCallback, null, callback);
            }

            private void call(int code, String path, IPwlCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the register and unregister codes are at or above this one, so they
                    // send the callback binder and the others send the path; a new code added
                    // after them would also take this branch.
                    if (code >= TRANSACTION_registerIPwlCallback) {
                        data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    } else {
                        data.writeString(path);
                    }
                    // Flags 0 makes the call wait for the reply, so the caller blocks until the
                    // service method returns.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
