/*
 * Marshals three container policy calls across binder: forcing a password reset, asking whether
 * USB access is on, and listing container ids. Each call takes a ContextInfo naming the caller.
 * asInterface returns the service object itself when it lives in this process, and a Proxy
 * otherwise. The Proxy writes the call into a parcel and transacts it under a fixed code. The
 * service side's Stub.onTransact reads the fields back in the same order, calls the abstract
 * method and writes the reply. Both sides must keep the same DESCRIPTOR, codes and field order.
 */
package com.samsung.android.knox.container;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.knox.ContextInfo;

/**
 * Binder interface of the knox container policy service ("mum_container_policy"): the containers
 * an admin owns, their USB access and their password reset.
 */
public interface IKnoxContainerManager extends IInterface {
    int forceResetPassword(ContextInfo contextInfo, String newPassword, int flags) throws RemoteException;

    boolean isUsbAccessEnabled(ContextInfo contextInfo) throws RemoteException;

    int[] getContainers(ContextInfo contextInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements IKnoxContainerManager {
        private static final String DESCRIPTOR = "com.samsung.android.knox.container.IKnoxContainerManager";
        /**
         * Codes follow FIRST_CALL_TRANSACTION in method order and are the only link between a
         * Proxy call and the Stub case that serves it; inserting a method before another shifts
         * the later codes.
         */
        static final int TRANSACTION_forceResetPassword = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isUsbAccessEnabled = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getContainers = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IKnoxContainerManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder from this process attached under DESCRIPTOR yields a local object; a
            // remote binder yields null and gets wrapped in a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKnoxContainerManager) {
                return (IKnoxContainerManager) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before dispatch, without an interface
            // token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_forceResetPassword: {
                    // Each case first checks the token, so a parcel written for another interface
                    // is rejected before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The int before ContextInfo says whether one follows; 0 means the caller sent
                    // null, which the service method receives as null.
                    ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    String newPassword = data.readString();
                    // Named apart from onTransact's own flags parameter, which holds the binder
                    // call flags, not the reset flags.
                    int flagsArg = data.readInt();
                    int result = forceResetPassword(contextInfo, newPassword, flagsArg);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isUsbAccessEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = isUsbAccessEnabled(contextInfo);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getContainers: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    int[] result = getContainers(contextInfo);
                    reply.writeNoException();
                    // A null array is written as length -1 and read back by createIntArray as
                    // null, so a null result reaches the caller as null rather than an empty
                    // array.
                    reply.writeIntArray(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IKnoxContainerManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int forceResetPassword(ContextInfo contextInfo, String newPassword, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout the Stub reads: presence flag, the ContextInfo only when
                    // non-null, then the password and the flags.
                    if (contextInfo != null) { _data.writeInt(1); contextInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(newPassword);
                    _data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_forceResetPassword, _data, _reply, 0);
                    // Rethrows any exception the service recorded instead of writeNoException;
                    // only then is the result int read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Both parcels are recycled on every path, including a failed transact.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isUsbAccessEnabled(ContextInfo contextInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) { _data.writeInt(1); contextInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_isUsbAccessEnabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getContainers(ContextInfo contextInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) { _data.writeInt(1); contextInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_getContainers, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
