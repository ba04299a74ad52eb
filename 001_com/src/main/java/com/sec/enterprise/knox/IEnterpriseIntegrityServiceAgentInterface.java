/*
 * Defines a Binder contract for an integrity scanning agent. Through it, callers ask the agent to
 * run scans, build or clear a baseline, add or drop single packages from that baseline, refresh
 * the platform baseline, register a callback and report scan progress. A caller gets an interface
 * from Stub.asInterface, which returns the local object in the same process or a Proxy over a
 * remote IBinder. Each Proxy method writes the interface token and its arguments into a Parcel and
 * sends a blocking transaction with its code, then reads back an exception marker and, for boolean
 * methods, an int result. Stub.onTransact decodes the same codes, reads the arguments in the same
 * order, calls the abstract implementation and writes the reply.
 */
package com.sec.enterprise.knox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface with Stub/Proxy for IEnterpriseIntegrityServiceAgentInterface (transaction codes 1-9).
 */
public interface IEnterpriseIntegrityServiceAgentInterface extends IInterface {

    /**
     * The boolean result crosses the process boundary as an int, and any non-zero value reads back
     * as true.
     */
    boolean performPreBaselineScan() throws RemoteException;

    boolean establishBaselineScan(boolean flag) throws RemoteException;

    /**
     * The package list travels as a string list, and a null list is sent as a null marker that
     * arrives as null on the service side.
     */
    boolean performScanNow(int scanType, List<String> packages) throws RemoteException;

    boolean clearBaseline() throws RemoteException;

    boolean putPackageToBaseline(String packageName) throws RemoteException;

    boolean removePackageFromBaseline(String packageName) throws RemoteException;

    boolean updatePlatformBaseline() throws RemoteException;

    /**
     * The callback crosses the process boundary as its binder, so the service holds a reference to
     * the caller's object rather than a copy of it.
     */
    void setISLCallBack(IEnterpriseIntegrityServiceAgentCallback callback) throws RemoteException;

    /**
     * Even though nothing is returned, this call waits for the service's reply like the others, so
     * exceptions raised by the service surface at the caller.
     */
    void platformScanProgress(int progress) throws RemoteException;

    // -----------------------------------------------------------------------
    // Stub
    // -----------------------------------------------------------------------
    abstract class Stub extends Binder implements IEnterpriseIntegrityServiceAgentInterface {

        /**
         * Interface token that every Proxy call writes and onTransact checks with
         * enforceInterface. Both sides must use the identical string, or every call is rejected.
         */
        private static final String DESCRIPTOR =
                "com.sec.enterprise.knox.IEnterpriseIntegrityServiceAgentInterface";

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, and Proxy and onTransact
         * share these constants. Renumbering or reordering them misroutes calls from any peer
         * built against the old numbering.
         */
        static final int TRANSACTION_performPreBaselineScan = IBinder.FIRST_CALL_TRANSACTION;         // 1
        static final int TRANSACTION_establishBaselineScan = IBinder.FIRST_CALL_TRANSACTION + 1;      // 2
        static final int TRANSACTION_performScanNow = IBinder.FIRST_CALL_TRANSACTION + 2;             // 3
        static final int TRANSACTION_clearBaseline = IBinder.FIRST_CALL_TRANSACTION + 3;              // 4
        static final int TRANSACTION_putPackageToBaseline = IBinder.FIRST_CALL_TRANSACTION + 4;       // 5
        static final int TRANSACTION_removePackageFromBaseline = IBinder.FIRST_CALL_TRANSACTION + 5;  // 6
        static final int TRANSACTION_updatePlatformBaseline = IBinder.FIRST_CALL_TRANSACTION + 6;     // 7
        static final int TRANSACTION_setISLCallBack = IBinder.FIRST_CALL_TRANSACTION + 7;             // 8
        static final int TRANSACTION_platformScanProgress = IBinder.FIRST_CALL_TRANSACTION + 8;       // 9

        /**
         * Registering the descriptor lets queryLocalInterface on this binder return the object
         * itself, which asInterface relies on to skip the Proxy within one process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. When the binder lives in this process, queryLocalInterface
         * finds the local object and calls go straight to it without parceling. Otherwise a new
         * Proxy wraps the binder, so each call with a remote binder creates a fresh Proxy.
         */
        public static IEnterpriseIntegrityServiceAgentInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IEnterpriseIntegrityServiceAgentInterface) {
                return (IEnterpriseIntegrityServiceAgentInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs for each incoming call. Each case must read arguments in exactly the order the
         * matching Proxy method writes them. It must also write the no-exception marker before any
         * result, because Proxy calls readException before readInt.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Lets a peer ask which interface this binder implements; no token check is made
                // for this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_performPreBaselineScan:
                    // enforceInterface throws a SecurityException when the caller's token differs
                    // from DESCRIPTOR, so the implementation is never reached for a mismatched
                    // interface.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _r1 = this.performPreBaselineScan();
                    reply.writeNoException();
                    // Booleans are encoded as 1 or 0, and Proxy treats any non-zero int as true.
                    reply.writeInt(_r1 ? 1 : 0);
                    return true;

                case TRANSACTION_establishBaselineScan:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int becomes true, matching the 1 or 0 that Proxy writes for the
                    // flag.
                    boolean _flag = data.readInt() != 0;
                    boolean _r2 = this.establishBaselineScan(_flag);
                    reply.writeNoException();
                    reply.writeInt(_r2 ? 1 : 0);
                    return true;

                case TRANSACTION_performScanNow:
                    data.enforceInterface(DESCRIPTOR);
                    int _type = data.readInt();
                    // Reads the list that writeStringList wrote after the scan type. A null list
                    // from the caller comes back as null here, so implementations must handle a
                    // null package list.
                    List<String> _packages = data.createStringArrayList();
                    boolean _r3 = this.performScanNow(_type, _packages);
                    reply.writeNoException();
                    reply.writeInt(_r3 ? 1 : 0);
                    return true;

                case TRANSACTION_clearBaseline:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _r4 = this.clearBaseline();
                    reply.writeNoException();
                    reply.writeInt(_r4 ? 1 : 0);
                    return true;

                case TRANSACTION_putPackageToBaseline:
                    data.enforceInterface(DESCRIPTOR);
                    // The name may be null, because writeString encodes a null string and
                    // readString returns it as null.
                    String _pkg5 = data.readString();
                    boolean _r5 = this.putPackageToBaseline(_pkg5);
                    reply.writeNoException();
                    reply.writeInt(_r5 ? 1 : 0);
                    return true;

                case TRANSACTION_removePackageFromBaseline:
                    data.enforceInterface(DESCRIPTOR);
                    String _pkg6 = data.readString();
                    boolean _r6 = this.removePackageFromBaseline(_pkg6);
                    reply.writeNoException();
                    reply.writeInt(_r6 ? 1 : 0);
                    return true;

                case TRANSACTION_updatePlatformBaseline:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _r7 = this.updatePlatformBaseline();
                    reply.writeNoException();
                    reply.writeInt(_r7 ? 1 : 0);
                    return true;

                case TRANSACTION_setISLCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a strong binder and is wrapped through the
                    // callback's own Stub.asInterface before being handed to the implementation.
                    IEnterpriseIntegrityServiceAgentCallback _cb = IEnterpriseIntegrityServiceAgentCallback.Stub.asInterface(data.readStrongBinder());
                    this.setISLCallBack(_cb);
                    reply.writeNoException();
                    // Void calls write only the no-exception marker, and the matching Proxy method
                    // reads nothing after readException.
                    return true;

                case TRANSACTION_platformScanProgress:
                    data.enforceInterface(DESCRIPTOR);
                    int _progress9 = data.readInt();
                    this.platformScanProgress(_progress9);
                    reply.writeNoException();
                    return true;

                default:
                    // Unrecognized codes go to Binder, which handles the platform's own reserved
                    // codes and otherwise reports the call as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        // -------------------------------------------------------------------
        // Proxy
        // -------------------------------------------------------------------
        private static class Proxy implements IEnterpriseIntegrityServiceAgentInterface {

            /**
             * The remote binder that every call is sent through; asBinder returns it so the
             * wrapper can itself be passed on to another process.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean performPreBaselineScan() throws RemoteException {
                // Both parcels come from the platform pool and are recycled in finally, so they
                // are returned even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call: the thread waits until the service has
                    // run the method and filled the reply.
                    this.mRemote.transact(TRANSACTION_performPreBaselineScan, _data, _reply, 0);
                    // Throws in the caller if the service side wrote an exception into the reply
                    // instead of the no-exception marker. The result int is read only after this
                    // check passes.
                    _reply.readException();
                    int _r = _reply.readInt();
                    return _r != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean establishBaselineScan(boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token and before transact, in the position onTransact
                    // reads it; true is sent as 1 and false as 0.
                    _data.writeInt(flag ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_establishBaselineScan, _data, _reply, 0);
                    _reply.readException();
                    int _r = _reply.readInt();
                    return _r != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean performScanNow(int type, List<String> packages) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // The order is type, then list, and onTransact reads them back in that same
                    // order; swapping these lines would misread both values.
                    _data.writeStringList(packages);
                    this.mRemote.transact(TRANSACTION_performScanNow, _data, _reply, 0);
                    _reply.readException();
                    int _r = _reply.readInt();
                    return _r != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean clearBaseline() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_clearBaseline, _data, _reply, 0);
                    _reply.readException();
                    int _r = _reply.readInt();
                    return _r != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean putPackageToBaseline(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_putPackageToBaseline, _data, _reply, 0);
                    _reply.readException();
                    int _r = _reply.readInt();
                    return _r != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean removePackageFromBaseline(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_removePackageFromBaseline, _data, _reply, 0);
                    _reply.readException();
                    int _r = _reply.readInt();
                    return _r != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean updatePlatformBaseline() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_updatePlatformBaseline, _data, _reply, 0);
                    _reply.readException();
                    int _r = _reply.readInt();
                    return _r != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setISLCallBack(IEnterpriseIntegrityServiceAgentCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder. Otherwise its binder is passed, so
                    // the service can call back into whichever process hosts that object.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_setISLCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void platformScanProgress(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(progress);
                    // Unlike the one-way notifications of the subscriber interface, this progress
                    // report blocks the caller until the service has handled it.
                    this.mRemote.transact(TRANSACTION_platformScanProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
