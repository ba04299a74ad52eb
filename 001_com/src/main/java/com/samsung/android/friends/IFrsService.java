/*
 * Carries two calls of the friends service across binder: running an action id with an optional
 * argument bundle, and the mapped-accessory query. asInterface hands back the service object
 * itself in-process, or else a Proxy. The Proxy writes each call into a parcel and transacts it.
 * The service side's Stub.onTransact reads the same fields back in the same order and calls the
 * abstract method the service implements. Both sides share DESCRIPTOR and the transaction codes,
 * so a change must be made on both.
 */
package com.samsung.android.friends;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the friends system service ("friends"): runs an action id with its argument
 * bundle (the caller's access is checked per action) and asks the command executor app whether an
 * accessory is mapped.
 */
public interface IFrsService extends IInterface {
    Bundle execute(int action, Bundle args) throws RemoteException;

    boolean hasMappedAccessory(byte[] data, byte[] extraData, boolean attached) throws RemoteException;

    public static abstract class Stub extends Binder implements IFrsService {
        private static final String DESCRIPTOR = "com.samsung.android.friends.IFrsService";
        /**
         * Codes follow FIRST_CALL_TRANSACTION in method order; Stub and Proxy both read these
         * constants, so a peer holding other numbers would reach the wrong method.
         */
        static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_hasMappedAccessory = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFrsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds the object only when the binder lives in this process and
            // was attached under DESCRIPTOR; calls then skip parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFrsService) {
                return (IFrsService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query, answered before the
            // switch.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_execute: {
                    // Rejects a parcel whose interface token isn't DESCRIPTOR, so one written for
                    // another interface is never read as these fields.
                    data.enforceInterface(DESCRIPTOR);
                    int action = data.readInt();
                    // A leading int says whether a bundle follows: 0 means the caller passed null,
                    // which reaches execute as null.
                    Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = execute(action, args);
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_hasMappedAccessory: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] dataArg = data.createByteArray();
                    byte[] extraData = data.createByteArray();
                    // The boolean travels as an int, any nonzero value reading as true.
                    boolean attached = data.readInt() != 0;
                    boolean result = hasMappedAccessory(dataArg, extraData, attached);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFrsService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bundle execute(int action, Bundle args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(action);
                    // Same layout the Stub reads: action, then the presence flag, and the bundle
                    // only when it is non-null.
                    if (args != null) { _data.writeInt(1); args.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
                    // Rethrows an exception the service side wrote in place of writeNoException,
                    // before the result is read.
                    _reply.readException();
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasMappedAccessory(byte[] data, byte[] extraData, boolean attached) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    _data.writeByteArray(extraData);
                    _data.writeInt(attached ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_hasMappedAccessory, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
