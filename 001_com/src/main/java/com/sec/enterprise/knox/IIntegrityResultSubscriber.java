/*
 * Defines a Binder callback contract through which scan results are pushed to a subscriber. The
 * pushed events are readiness, progress counts, package violations carrying expected and actual
 * byte arrays, runtime violations, detail-only violations, errors and a final success with a scan
 * type. Stub.asInterface returns the local object for a binder in the same process and a Proxy
 * otherwise. Every Proxy method writes the token and arguments and sends a one-way transaction
 * with no reply parcel, so the sender never waits for the subscriber and gets no result back.
 * Stub.onTransact reads the arguments in the same order and calls the abstract method.
 */
package com.sec.enterprise.knox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with Stub/Proxy for IIntegrityResultSubscriber (one-way transaction codes 1-7).
 */
public interface IIntegrityResultSubscriber extends IInterface {

    void onReady() throws RemoteException;

    void onProgress(int current, int total) throws RemoteException;

    /**
     * Either byte array may be null. A null array and an empty array are parceled differently, and
     * each arrives at the subscriber as it was sent.
     */
    void onViolation(int category, int code, String packageName, byte[] expected, byte[] actual, int flags) throws RemoteException;

    void onRuntimeViolation(String packageName, String details) throws RemoteException;

    void onTimaViolation(String details) throws RemoteException;

    void onError(int category, int code, String details, int flags) throws RemoteException;

    void onSuccess(int scanType) throws RemoteException;

    // -----------------------------------------------------------------------
    // Stub
    // -----------------------------------------------------------------------
    abstract class Stub extends Binder implements IIntegrityResultSubscriber {

        /**
         * Token that each Proxy call writes and onTransact checks; the two must match exactly.
         */
        private static final String DESCRIPTOR =
                "com.sec.enterprise.knox.IIntegrityResultSubscriber";

        /**
         * Consecutive codes shared by Proxy and onTransact. A peer built with different numbering
         * would have its calls dispatched to the wrong method.
         */
        static final int TRANSACTION_onReady = IBinder.FIRST_CALL_TRANSACTION;             // 1
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;      // 2
        static final int TRANSACTION_onViolation = IBinder.FIRST_CALL_TRANSACTION + 2;     // 3
        static final int TRANSACTION_onRuntimeViolation = IBinder.FIRST_CALL_TRANSACTION + 3; // 4
        static final int TRANSACTION_onTimaViolation = IBinder.FIRST_CALL_TRANSACTION + 4; // 5
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 5;         // 6
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION + 6;       // 7

        /**
         * Registering the descriptor lets queryLocalInterface return this object, so asInterface
         * within one process skips parceling entirely.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it implements this interface, or a
         * new Proxy over a remote binder.
         */
        public static IIntegrityResultSubscriber asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IIntegrityResultSubscriber) {
                return (IIntegrityResultSubscriber) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * No case writes to reply, because every Proxy call is one-way and passes no reply parcel,
         * so anything written here would never reach the sender.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onReady:
                    // A token mismatch makes enforceInterface throw before the implementation
                    // runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.onReady();
                    return true;

                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // current is read before total, matching the write order in Proxy. Swapping
                    // either side would swap the counts, so 3 of 10 would arrive as 10 of 3.
                    int _current = data.readInt();
                    int _total = data.readInt();
                    this.onProgress(_current, _total);
                    return true;

                case TRANSACTION_onViolation:
                    data.enforceInterface(DESCRIPTOR);
                    int _violCat = data.readInt();
                    int _violCode = data.readInt();
                    String _violPkg = data.readString();
                    // Two length-prefixed arrays are read back to back. A null array from Proxy
                    // arrives as null, so onViolation implementations must accept null for either
                    // argument.
                    byte[] _expected = data.createByteArray();
                    byte[] _actual = data.createByteArray();
                    // The flags come last, after both arrays, mirroring the final writeInt in
                    // Proxy.onViolation.
                    int _violFlags = data.readInt();
                    this.onViolation(_violCat, _violCode, _violPkg, _expected, _actual, _violFlags);
                    return true;

                case TRANSACTION_onRuntimeViolation:
                    data.enforceInterface(DESCRIPTOR);
                    String _rvPkg = data.readString();
                    String _rvDetails = data.readString();
                    this.onRuntimeViolation(_rvPkg, _rvDetails);
                    return true;

                case TRANSACTION_onTimaViolation:
                    data.enforceInterface(DESCRIPTOR);
                    String _timaDetails = data.readString();
                    this.onTimaViolation(_timaDetails);
                    return true;

                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the same int, int, string, int order that Proxy.onError writes.
                    int _errCat = data.readInt();
                    int _errCode = data.readInt();
                    String _errDetails = data.readString();
                    int _errFlags = data.readInt();
                    this.onError(_errCat, _errCode, _errDetails, _errFlags);
                    return true;

                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    int _scanType = data.readInt();
                    this.onSuccess(_scanType);
                    return true;

                default:
                    // Unrecognized codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        // -------------------------------------------------------------------
        // Proxy
        // -------------------------------------------------------------------
        private static class Proxy implements IIntegrityResultSubscriber {

            /**
             * The subscriber's binder; asBinder hands it out so this wrapper can be forwarded to
             * another process.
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
            public void onReady() throws RemoteException {
                // Only a request parcel is needed because one-way calls carry no reply, and it is
                // recycled in finally even if transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply returns once the call is queued. The
                    // subscriber's work and any exception it raises are never seen here, though a
                    // dead remote binder can still make transact throw.
                    this.mRemote.transact(TRANSACTION_onReady, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(int current, int total) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(current);
                    _data.writeInt(total);
                    // One-way calls to the same binder are delivered one at a time in sending
                    // order, so successive progress updates reach the subscriber in sequence.
                    this.mRemote.transact(TRANSACTION_onProgress, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onViolation(int category, int code, String packageName, byte[] expected, byte[] actual, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(category);
                    _data.writeInt(code);
                    _data.writeString(packageName);
                    // expected is written before actual, and onTransact reads them in that order;
                    // swapping these lines would swap the two arrays at the subscriber.
                    _data.writeByteArray(expected);
                    _data.writeByteArray(actual);
                    _data.writeInt(flags);
                    this.mRemote.transact(TRANSACTION_onViolation, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRuntimeViolation(String packageName, String details) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(details);
                    this.mRemote.transact(TRANSACTION_onRuntimeViolation, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTimaViolation(String details) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(details);
                    this.mRemote.transact(TRANSACTION_onTimaViolation, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onError(int category, int code, String details, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(category);
                    _data.writeInt(code);
                    _data.writeString(details);
                    _data.writeInt(flags);
                    this.mRemote.transact(TRANSACTION_onError, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSuccess(int scanType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the scan type is sent with success; no counts or results travel with
                    // it.
                    _data.writeInt(scanType);
                    this.mRemote.transact(TRANSACTION_onSuccess, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
