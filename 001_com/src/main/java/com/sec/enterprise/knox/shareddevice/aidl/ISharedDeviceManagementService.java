/*
 * Defines a Binder interface for a shared-device session service, covering a sign-in notice,
 * sign-out, credential authentication and a query for the signed-in user's name. Callers turn an
 * IBinder into this interface through Stub.asInterface. It returns the local object when the
 * service is in the same process, or otherwise a Proxy that writes each call into a Parcel. The
 * Proxy and Stub.onTransact must agree on every transaction code and on the order of values. That
 * order is the interface token first, then a presence int before any nullable object, and in the
 * reply an exception header before any result.
 */
package com.sec.enterprise.knox.shareddevice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.knox.shareddevice.UserCredentials;

public interface ISharedDeviceManagementService extends IInterface {
    /**
     * userCredentials may be null; it then crosses the Binder as a zero presence int with nothing
     * after it.
     */
    void  notifyUserSignedIn(UserCredentials userCredentials) throws RemoteException;

    /**
     * isNotifySignout travels as an int, 1 for true and 0 for false, and the boolean result comes
     * back the same way.
     */
    boolean  signOutUser(boolean isNotifySignout) throws RemoteException;
    /**
     * Returns the int the service computes for these credentials unchanged; the shown code gives
     * its values no meaning.
     */
    int performUserAuthentication(UserCredentials userCredentials)throws RemoteException;

    /** The name of the user signed in on the shared device; null when nobody is. */
    String getSDUserName() throws RemoteException;


    /**
     * Service-side base class: an implementation extends it and supplies the four methods, and
     * onTransact decodes each incoming Parcel into a call on them.
     */
    public static abstract class Stub extends Binder implements ISharedDeviceManagementService {
        private static final String DESCRIPTOR = "com.sec.enterprise.knox.shareddevice.aidl.ISharedDeviceManagementService";
        /**
         * Transaction codes must be identical in Proxy and onTransact; a client built against a
         * different number reaches a different method or the default branch.
         */
        static final int TRANSACTION_notifyUserSignedIn = 1;
        static final int TRANSACTION_signOutUser = 2;
        static final int TRANSACTION_performUserAuthentication = 3;
        static final int TRANSACTION_getSDUserName = 4;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object directly, so in-process calls skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local implementation when obj is in this process;
         * otherwise it builds a new Proxy on every call.
         */
        public static ISharedDeviceManagementService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISharedDeviceManagementService)) {
                return new Proxy(obj);
            }
            return (ISharedDeviceManagementService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the interface query with the descriptor so a remote caller can check
                // which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyUserSignedIn: {
                    // enforceInterface rejects a Parcel whose leading token is not DESCRIPTOR, so
                    // each case checks it before reading any argument.
                    data.enforceInterface(DESCRIPTOR);
                    UserCredentials userCredentials;
                    // A zero int means the caller passed null; any nonzero value means
                    // UserCredentials fields follow in the Parcel.
                    if (data.readInt() != 0) {
                        userCredentials = UserCredentials.CREATOR.createFromParcel(data);
                    } else {
                        userCredentials = null;
                    }
                    notifyUserSignedIn(userCredentials);
                    // The exception header must come before any result, because the Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_signOutUser: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isNotify = data.readInt() != 0;
                    boolean _result = signOutUser(isNotify);
                    reply.writeNoException();
                    // The boolean goes out as 1 or 0, which the Proxy decodes as nonzero or zero.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_performUserAuthentication:
                {
                    data.enforceInterface(DESCRIPTOR);
                    UserCredentials userCredentials;
                    if (data.readInt() != 0) {
                        userCredentials = UserCredentials.CREATOR.createFromParcel(data);
                    } else {
                        userCredentials = null;
                    }
                    int _result = performUserAuthentication(userCredentials);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getSDUserName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getSDUserName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling, which reports them as not
                    // handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISharedDeviceManagementService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void notifyUserSignedIn(UserCredentials userCredentials) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (userCredentials != null) {
                        // Writes 1 (the value of this constant) as the non-null marker, which the
                        // Stub only tests for nonzero, and the credentials follow it.
                        _data.writeInt(TRANSACTION_notifyUserSignedIn);
                        userCredentials.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_notifyUserSignedIn, _data, _reply, 0);
                    // Rethrows on the caller's side any exception the service put into the reply
                    // header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean signOutUser(boolean isNotifySignout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean signedOut = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 (this constant's value) and false as 0; the Stub reads any
                    // nonzero int as true.
                    _data.writeInt(isNotifySignout ? TRANSACTION_notifyUserSignedIn : 0);
                    this.mRemote.transact(TRANSACTION_signOutUser, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Example: a reply int of 1 yields true, and 0 yields false.
                    if (_result != 0) {
                        signedOut = true;
                    }
                    boolean _result2 = signedOut;
                    return _result2;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int performUserAuthentication(UserCredentials userCredentials) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (userCredentials != null) {
                        // Uses the same presence marker as notifyUserSignedIn; the transaction
                        // code sent is the authentication one.
                        _data.writeInt(TRANSACTION_notifyUserSignedIn);
                        userCredentials.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_performUserAuthentication, _data, _reply, 0);
                    _reply.readException();
                    // The service's int is passed back unchanged after the exception header has
                    // been checked.
                    int _result = _reply.readInt();
                    return  _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSDUserName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getSDUserName, _data, _reply, 0);
                    _reply.readException();
                    // May return null when the service wrote a null string, which the interface
                    // comment reads as no user signed in.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
