/*
 * Defines a Binder interface for a smart-card browser policy. It turns authentication on or off,
 * reports whether it is on, and stores, reads and removes a client certificate alias keyed by URL
 * and port. Stub.asInterface gives callers either the in-process implementation or a Proxy. The
 * Proxy writes each call into a Parcel, and Stub.onTransact reads it back in the same order and
 * dispatches to the implementation. Every method takes a ContextInfo first, sent as a presence int
 * followed by its fields. Both sides depend on the same transaction codes and DESCRIPTOR token.
 */
package com.sec.enterprise.knox.smartcard.policy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.knox.ContextInfo;

public interface ISmartCardBrowserPolicy extends IInterface {
    boolean disableAuthentication(ContextInfo context) throws RemoteException;
    boolean enableAuthentication(ContextInfo context) throws RemoteException;
    /**
     * The alias comes back as a Parcel string, so a null written by the service reaches the caller
     * as null.
     */
    String getClientCertificateAlias(ContextInfo context, String url, int port) throws RemoteException;
    boolean isAuthenticationEnabled(ContextInfo context) throws RemoteException;
    boolean removeClientCertificateAlias(ContextInfo context, String url, int port) throws RemoteException;
    /**
     * On the wire the ContextInfo comes first, then url, port and alias in that order, and the
     * Stub reads them in the same sequence.
     */
    boolean setClientCertificateAlias(ContextInfo context, String url, int port, String alias) throws RemoteException;

    /**
     * Service-side base class: an implementation supplies the six policy methods, and onTransact
     * decodes each call and writes its result.
     */
    public static abstract class Stub extends Binder implements ISmartCardBrowserPolicy {
        private static final String DESCRIPTOR = "com.sec.enterprise.knox.smartcard.policy.ISmartCardBrowserPolicy";
        /**
         * The codes are declared out of numeric order: enable is 1, disable 2, isEnabled 3, set 4,
         * get 5 and remove 6. Only the numbers matter on the wire, so each must stay the same for
         * Proxy and Stub.
         */
        static final int TRANSACTION_disableAuthentication = 2;
        static final int TRANSACTION_enableAuthentication = 1;
        static final int TRANSACTION_getClientCertificateAlias = 5;
        static final int TRANSACTION_isAuthenticationEnabled = 3;
        static final int TRANSACTION_removeClientCertificateAlias = 6;
        static final int TRANSACTION_setClientCertificateAlias = 4;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object, so local calls bypass Parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when one is registered in this
         * process, and otherwise a fresh Proxy.
         */
        public static ISmartCardBrowserPolicy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISmartCardBrowserPolicy)) {
                return new Proxy(obj);
            }
            return (ISmartCardBrowserPolicy) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // _arg0 is shared across cases because each case assigns it before use; it holds the
            // decoded ContextInfo or null.
            ContextInfo _arg0;
            // removed starts false on every call and is changed only by the remove case.
            boolean removed = false;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Replies to the interface query with the descriptor so a remote caller can
                    // confirm the interface.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_enableAuthentication:
                    // enforceInterface checks the leading token against DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero int means ContextInfo fields follow, and zero means the caller
                    // passed null.
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = enableAuthentication(_arg0);
                    // The exception header is written before the result because the Proxy calls
                    // readException first.
                    reply.writeNoException();
                    // Booleans are sent as 1 or 0, and the Proxy treats any nonzero int as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_disableAuthentication:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result2 = disableAuthentication(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case TRANSACTION_isAuthenticationEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result3 = isAuthenticationEnabled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case TRANSACTION_setClientCertificateAlias:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Java evaluates arguments left to right, so the reads come in the order url,
                    // port, alias, matching the Proxy's writes. Moving them into other positions
                    // would hand each parameter the wrong value.
                    boolean _result4 = setClientCertificateAlias(_arg0, data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result4 ? 1 : 0);
                    return true;
                case TRANSACTION_getClientCertificateAlias:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Reads url then port, and replies with the alias string, which may be null.
                    String _result5 = getClientCertificateAlias(_arg0, data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result5);
                    return true;
                case TRANSACTION_removeClientCertificateAlias:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result6 = removeClientCertificateAlias(_arg0, data.readString(), data.readInt());
                    reply.writeNoException();
                    // Copies the result into removed, so the reply is 1 when removal succeeded and
                    // 0 otherwise.
                    if (_result6) {
                        removed = true;
                    }
                    reply.writeInt(removed ? 1 : 0);
                    return true;
                default:
                    // Codes outside 1 to 6 and the interface query go to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISmartCardBrowserPolicy {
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

            public boolean enableAuthentication(ContextInfo contextInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // result stays false unless the reply carries a nonzero int.
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) {
                        // Writes 1 (the value of this constant) as the non-null marker that the
                        // Stub tests for nonzero, and the ContextInfo follows it.
                        _data.writeInt(TRANSACTION_enableAuthentication);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_enableAuthentication, _data, _reply, 0);
                    // Rethrows here any exception the service recorded in the reply header, before
                    // any result is read.
                    _reply.readException();
                    // Example: a reply int of 1 returns true, and 0 returns false.
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean disableAuthentication(ContextInfo contextInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) {
                        // The marker value 1 only signals that a ContextInfo follows; the call
                        // itself goes out under the disable code, 2.
                        _data.writeInt(TRANSACTION_enableAuthentication);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // transact blocks until the service has written its reply.
                    this.mRemote.transact(TRANSACTION_disableAuthentication, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isAuthenticationEnabled(ContextInfo contextInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) {
                        // The same marker value 1 is used here; the transaction code sent is 3.
                        _data.writeInt(TRANSACTION_enableAuthentication);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_isAuthenticationEnabled, _data, _reply, 0);
                    _reply.readException();
                    // A nonzero reply int means authentication is on, and zero means it is off.
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean setClientCertificateAlias(ContextInfo contextInfo, String url, int port, String alias) throws RemoteException {
                // result is declared before the Parcels and stays false unless the reply int is
                // nonzero.
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(TRANSACTION_enableAuthentication);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // url, port and alias follow the ContextInfo in the order the Stub reads them;
                    // swapping two writes would misalign every later read.
                    _data.writeString(url);
                    _data.writeInt(port);
                    _data.writeString(alias);
                    // Sent under code 4, which the Stub maps to setClientCertificateAlias.
                    this.mRemote.transact(TRANSACTION_setClientCertificateAlias, _data, _reply, 0);
                    _reply.readException();
                    // The service's boolean outcome comes back as 1 or 0.
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getClientCertificateAlias(ContextInfo contextInfo, String url, int port) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(TRANSACTION_enableAuthentication);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Only url and port follow the ContextInfo, matching the two reads the Stub
                    // makes for code 5.
                    _data.writeString(url);
                    _data.writeInt(port);
                    this.mRemote.transact(TRANSACTION_getClientCertificateAlias, _data, _reply, 0);
                    _reply.readException();
                    // The alias is returned as read, so a null written by the service reaches the
                    // caller as null.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sent with the same argument layout as getClientCertificateAlias but under code 6,
             * and the reply is a boolean rather than a string.
             */
            public boolean removeClientCertificateAlias(ContextInfo contextInfo, String url, int port) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(TRANSACTION_enableAuthentication);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The url and port written here select the entry the service is asked to
                    // remove.
                    _data.writeString(url);
                    _data.writeInt(port);
                    this.mRemote.transact(TRANSACTION_removeClientCertificateAlias, _data, _reply, 0);
                    _reply.readException();
                    // Example: a reply of 1 means the service reported the removal as done, and 0
                    // gives false.
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
