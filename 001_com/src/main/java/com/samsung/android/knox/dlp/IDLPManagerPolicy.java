/*
 * Defines the calls of the enterprise DLP policy service and carries them over Binder. A caller
 * gets an IDLPManagerPolicy from Stub.asInterface. In the service's own process that is the Stub
 * object itself, called directly. Elsewhere it is a Proxy that writes each argument into a Parcel,
 * sends it with the method's transaction code and reads the reply. On the service side onTransact
 * reads the arguments back in the same order, calls the implementation and writes the result, so
 * Proxy and Stub must agree on every code and on each field's order and type.
 */
package com.samsung.android.knox.dlp;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

import com.samsung.android.knox.ContextInfo;

/**
 * Binder interface of the enterprise DLP policy service ("enterprise_dlp_service", implemented by
 * DLPManagerPolicyService): DLP configuration, the allowed-package white list, file expiry and the
 * audit log.
 */
public interface IDLPManagerPolicy extends IInterface {
    /**
     * A null result travels as a 0 flag and reaches the caller as null; DLPManagerPolicy hands
     * that null straight on.
     */
    Bundle getDLPConfig(ContextInfo cxtInfo) throws RemoteException;

    boolean setDLPConfig(ContextInfo cxtInfo, Bundle dlpConfig) throws RemoteException;

    boolean addPackagesToAllowDLPWhiteList(ContextInfo cxtInfo, List<DLPPackageInfo> whiteList) throws RemoteException;

    List<DLPPackageInfo> getPackagesFromAllowDLPWhiteList(ContextInfo cxtInfo) throws RemoteException;

    boolean removePackagesFromAllowDLPWhiteList(ContextInfo cxtInfo, List<String> packageList) throws RemoteException;

    /**
     * One of the two calls with no ContextInfo, the other being addToAuditLog; the user is chosen
     * by a bare user id.
     */
    boolean isDLPActivated(int userId) throws RemoteException;

    boolean notifyDLPOpenedFile(ContextInfo cxtInfo, int processId, String filePath) throws RemoteException;

    /**
     * Returns nothing. The reply carries only the exception header, yet the Proxy sends the call
     * two-way, so the caller still waits for the service to finish.
     */
    void addToAuditLog(String path, String result, int pid, String callerPkg, int opCode, int uid) throws RemoteException;

    boolean removeDLPFiles(ContextInfo cxtInfo, boolean onlyExpired) throws RemoteException;

    boolean setExpiryDate(ContextInfo cxtInfo, String filePath, long expiryTime) throws RemoteException;

    /**
     * selectionArgs may be null; it crosses as a length of -1 and createStringArray rebuilds it as
     * null.
     */
    boolean isShareAllowed(ContextInfo cxtInfo, String[] selectionArgs, String operation, int userId, int callerUid) throws RemoteException;

    public static abstract class Stub extends Binder implements IDLPManagerPolicy {
        /**
         * Written first in every request and checked by enforceInterface, and also the name
         * asInterface looks up for a local object; a peer built with a different string fails both
         * checks.
         */
        private static final String DESCRIPTOR = "com.samsung.android.knox.dlp.IDLPManagerPolicy";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, which is 1, so getDLPConfig is 1 and
         * isShareAllowed is 11. Both ends must share this numbering: inserting a method in the
         * middle shifts every later code and makes an older peer run the wrong method.
         */
        static final int TRANSACTION_getDLPConfig = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setDLPConfig = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addPackagesToAllowDLPWhiteList = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPackagesFromAllowDLPWhiteList = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_removePackagesFromAllowDLPWhiteList = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isDLPActivated = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_notifyDLPOpenedFile = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_addToAuditLog = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_removeDLPFiles = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setExpiryDate = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_isShareAllowed = IBinder.FIRST_CALL_TRANSACTION + 10;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface in the same process finds
         * it and asInterface skips the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that holds a local IDLPManagerPolicy under DESCRIPTOR
         * is returned as is, so in-process calls are plain Java calls with no parceling; any other
         * binder is wrapped in a new Proxy on each call.
         */
        public static IDLPManagerPolicy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDLPManagerPolicy) {
                return (IDLPManagerPolicy) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the platform's descriptor query; it is answered before the
            // switch and without enforceInterface, since the asker sends no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getDLPConfig: {
                    // enforceInterface reads the token the Proxy wrote first and rejects a request
                    // meant for another interface before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Nullable parcelables travel as an int flag, 1 for present and 0 for null,
                    // followed by the object. Reading the flag first is what keeps every later
                    // field aligned with the Proxy's writes.
                    ContextInfo cxtInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    Bundle result = getDLPConfig(cxtInfo);
                    // writeNoException must come before the result: the Proxy's readException
                    // consumes this header first and only then reads the value.
                    reply.writeNoException();
                    // The result uses the same flag scheme, so a null Bundle reaches the caller as
                    // null rather than as an empty Bundle.
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_setDLPConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo cxtInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    Bundle dlpConfig = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    boolean result = setDLPConfig(cxtInfo, dlpConfig);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_addPackagesToAllowDLPWhiteList: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo cxtInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    // createTypedArrayList reads a count and then one DLPPackageInfo per entry
                    // through its CREATOR; a count of -1, written for a null list, yields null.
                    List<DLPPackageInfo> whiteList = data.createTypedArrayList(DLPPackageInfo.CREATOR);
                    boolean result = addPackagesToAllowDLPWhiteList(cxtInfo, whiteList);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPackagesFromAllowDLPWhiteList: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo cxtInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    List<DLPPackageInfo> result = getPackagesFromAllowDLPWhiteList(cxtInfo);
                    reply.writeNoException();
                    // writeTypedList writes -1 for a null list, which the Proxy's
                    // createTypedArrayList turns back into null.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_removePackagesFromAllowDLPWhiteList: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo cxtInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    // Only package names arrive here, unlike the add call, which takes full
                    // DLPPackageInfo entries; a null list sent by the Proxy comes back as null.
                    List<String> packageList = data.createStringArrayList();
                    boolean result = removePackagesFromAllowDLPWhiteList(cxtInfo, packageList);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isDLPActivated: {
                    data.enforceInterface(DESCRIPTOR);
                    // The request body is just the interface token and one int.
                    int userId = data.readInt();
                    boolean result = isDLPActivated(userId);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_notifyDLPOpenedFile: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo cxtInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    int processId = data.readInt();
                    String filePath = data.readString();
                    boolean result = notifyDLPOpenedFile(cxtInfo, processId, filePath);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_addToAuditLog: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the Proxy's write order: path, result string, pid, caller package,
                    // op code, uid. pid, opCode and uid are all ints, so a reorder on one side
                    // would pass crossed values without any error.
                    String path = data.readString();
                    String resultArg = data.readString();
                    int pid = data.readInt();
                    String callerPkg = data.readString();
                    int opCode = data.readInt();
                    int uid = data.readInt();
                    addToAuditLog(path, resultArg, pid, callerPkg, opCode, uid);
                    // No value follows, so the reply holds only the exception header that the
                    // Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeDLPFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo cxtInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    // Booleans cross as ints; the Proxy sends 1 or 0 and any non-zero value counts
                    // as true here.
                    boolean onlyExpired = data.readInt() != 0;
                    boolean result = removeDLPFiles(cxtInfo, onlyExpired);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setExpiryDate: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo cxtInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    String filePath = data.readString();
                    // Must be read with readLong to match the Proxy's writeLong, as the last field
                    // of the request.
                    long expiryTime = data.readLong();
                    boolean result = setExpiryDate(cxtInfo, filePath, expiryTime);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isShareAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo cxtInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    // Read in the Proxy's write order: string array, operation, userId, callerUid.
                    // userId and callerUid are both ints, so swapping them on one side would go
                    // unnoticed and pass the two values crossed.
                    String[] selectionArgs = data.createStringArray();
                    String operation = data.readString();
                    int userId = data.readInt();
                    int callerUid = data.readInt();
                    boolean result = isShareAllowed(cxtInfo, selectionArgs, operation, userId, callerUid);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes not listed fall to Binder.onTransact, which handles the platform's own
                    // codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side used when the service lives in another process; it holds only the remote
         * binder and keeps no state between calls.
         */
        private static class Proxy implements IDLPManagerPolicy {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bundle getDLPConfig(ContextInfo cxtInfo) throws RemoteException {
                // Each call takes a request and a reply Parcel from the pool and gives both back
                // in finally, so they are recycled even when transact or readException throws. The
                // result is read out of _reply before that recycle runs.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cxtInfo != null) { _data.writeInt(1); cxtInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Flags 0 make the call two-way: transact blocks until the service's
                    // onTransact has written the reply.
                    mRemote.transact(Stub.TRANSACTION_getDLPConfig, _data, _reply, 0);
                    // readException rethrows an exception that the service side wrote into the
                    // reply in place of the no-exception header; otherwise it just consumes that
                    // header.
                    _reply.readException();
                    // Same flag scheme as on the way in: 0 gives null, otherwise the Bundle
                    // follows.
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setDLPConfig(ContextInfo cxtInfo, Bundle dlpConfig) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cxtInfo != null) { _data.writeInt(1); cxtInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // The Bundle follows the ContextInfo, and the Stub reads the two in this
                    // order.
                    if (dlpConfig != null) { _data.writeInt(1); dlpConfig.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_setDLPConfig, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean addPackagesToAllowDLPWhiteList(ContextInfo cxtInfo, List<DLPPackageInfo> whiteList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cxtInfo != null) { _data.writeInt(1); cxtInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // writeTypedList writes the count, then each entry through
                    // DLPPackageInfo.writeToParcel; a null list is sent as -1.
                    _data.writeTypedList(whiteList);
                    mRemote.transact(Stub.TRANSACTION_addPackagesToAllowDLPWhiteList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DLPPackageInfo> getPackagesFromAllowDLPWhiteList(ContextInfo cxtInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cxtInfo != null) { _data.writeInt(1); cxtInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_getPackagesFromAllowDLPWhiteList, _data, _reply, 0);
                    _reply.readException();
                    // A -1 count from the Stub's writeTypedList gives null here, so callers must
                    // allow for a null list.
                    return _reply.createTypedArrayList(DLPPackageInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean removePackagesFromAllowDLPWhiteList(ContextInfo cxtInfo, List<String> packageList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cxtInfo != null) { _data.writeInt(1); cxtInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // writeStringList sends a null list as -1, which the Stub's
                    // createStringArrayList reads back as null.
                    _data.writeStringList(packageList);
                    mRemote.transact(Stub.TRANSACTION_removePackagesFromAllowDLPWhiteList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDLPActivated(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The user id is the only argument, written straight after the token.
                    _data.writeInt(userId);
                    mRemote.transact(Stub.TRANSACTION_isDLPActivated, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean notifyDLPOpenedFile(ContextInfo cxtInfo, int processId, String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cxtInfo != null) { _data.writeInt(1); cxtInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(processId);
                    _data.writeString(filePath);
                    mRemote.transact(Stub.TRANSACTION_notifyDLPOpenedFile, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addToAuditLog(String path, String result, int pid, String callerPkg, int opCode, int uid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(result);
                    _data.writeInt(pid);
                    _data.writeString(callerPkg);
                    _data.writeInt(opCode);
                    _data.writeInt(uid);
                    mRemote.transact(Stub.TRANSACTION_addToAuditLog, _data, _reply, 0);
                    // No return value is read, but the call still waits for the reply, so the
                    // caller sees any exception the service reports.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean removeDLPFiles(ContextInfo cxtInfo, boolean onlyExpired) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cxtInfo != null) { _data.writeInt(1); cxtInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Sent as 1 or 0; the Stub tests the int for non-zero.
                    _data.writeInt(onlyExpired ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_removeDLPFiles, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setExpiryDate(ContextInfo cxtInfo, String filePath, long expiryTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cxtInfo != null) { _data.writeInt(1); cxtInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(filePath);
                    // Written after the path; the Stub reads readString then readLong in this
                    // order.
                    _data.writeLong(expiryTime);
                    mRemote.transact(Stub.TRANSACTION_setExpiryDate, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isShareAllowed(ContextInfo cxtInfo, String[] selectionArgs, String operation, int userId, int callerUid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cxtInfo != null) { _data.writeInt(1); cxtInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // A null selectionArgs goes as -1 and arrives as null from createStringArray.
                    _data.writeStringArray(selectionArgs);
                    _data.writeString(operation);
                    _data.writeInt(userId);
                    _data.writeInt(callerUid);
                    mRemote.transact(Stub.TRANSACTION_isShareAllowed, _data, _reply, 0);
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
