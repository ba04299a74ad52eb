/*
 * Defines a Binder remote interface for SEAndroid policy calls, together with the Stub and Proxy
 * pair that carries each call between processes. A client gets an ISEAndroidPolicy from
 * Stub.asInterface. If the binder belongs to a local Stub subclass, that object is returned
 * directly; otherwise a Proxy wraps the IBinder, writes each call into a Parcel under a numeric
 * transaction code and reads the result back. On the serving side, Stub.onTransact switches on
 * that code, reads the arguments in the same order, calls the method a subclass implements and
 * writes the result into the reply. Proxy and onTransact must therefore agree on every code,
 * argument order and encoding.
 */
package com.sec.enterprise.knox.seandroid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.knox.ContextInfo;

/**
 * Every method takes the caller's ContextInfo first and may throw RemoteException when the
 * transaction itself fails. The returned ints, Strings and booleans are whatever the serving
 * implementation produces; nothing in this interface interprets them.
 */
public interface ISEAndroidPolicy extends IInterface {
    boolean amsGetEnforce(ContextInfo contextInfo) throws RemoteException;

    int amsSetEnforce(ContextInfo contextInfo, boolean enforce) throws RemoteException;

    int amsSetLogLevel(ContextInfo contextInfo, int logLevel) throws RemoteException;

    String getDataType(ContextInfo contextInfo, String pkgName, String certificate) throws RemoteException;

    String getDataTypeFromPackageName(ContextInfo contextInfo, String pkgName) throws RemoteException;

    String getDomain(ContextInfo contextInfo, String pkgName, String certificate) throws RemoteException;

    String getDomainFromPackageName(ContextInfo contextInfo, String pkgName) throws RemoteException;

    int getSEAndroidAgent(ContextInfo contextInfo) throws RemoteException;

    String getSEInfoFromCertificate(ContextInfo contextInfo, String certificate) throws RemoteException;

    String getSEInfoFromPackageName(ContextInfo contextInfo, String pkgName) throws RemoteException;

    boolean getSELinuxMode(ContextInfo contextInfo) throws RemoteException;

    int revokeSELinuxPolicy(ContextInfo contextInfo) throws RemoteException;

    int setFileContexts(ContextInfo contextInfo, byte[] file) throws RemoteException;

    int setMacPermission(ContextInfo contextInfo, byte[] file) throws RemoteException;

    int setPropertyContexts(ContextInfo contextInfo, byte[] file) throws RemoteException;

    int setSEAppContexts(ContextInfo contextInfo, byte[] file) throws RemoteException;

    boolean setSELinuxEnforcing(ContextInfo contextInfo) throws RemoteException;

    int setSELinuxPolicy(ContextInfo contextInfo, byte[] file) throws RemoteException;

    /**
     * Serving-side base class. A service extends it and implements the policy methods, and Binder
     * delivers each incoming call to onTransact, which turns the Parcel back into a direct method
     * call.
     */
    public static abstract class Stub extends Binder implements ISEAndroidPolicy {
        /**
         * Proxy writes this token first in every request, and enforceInterface checks it on
         * arrival. attachInterface and queryLocalInterface also use it as the key that finds a
         * same-process implementation.
         */
        private static final String DESCRIPTOR = "com.sec.enterprise.knox.seandroid.ISEAndroidPolicy";
        /**
         * Codes 1 to 18 name the methods on the wire. A Proxy method and its onTransact case must
         * use the same number, or a call runs a different method with misread arguments.
         * TRANSACTION_setFileContexts has the value 1, and the code also uses it as the literal 1
         * in presence markers and boolean encodings.
         */
        static final int TRANSACTION_amsGetEnforce = 15;
        static final int TRANSACTION_amsSetEnforce = 14;
        static final int TRANSACTION_amsSetLogLevel = 17;
        static final int TRANSACTION_getDataType = 10;
        static final int TRANSACTION_getDataTypeFromPackageName = 11;
        static final int TRANSACTION_getDomain = 8;
        static final int TRANSACTION_getDomainFromPackageName = 9;
        static final int TRANSACTION_getSEAndroidAgent = 13;
        static final int TRANSACTION_getSEInfoFromCertificate = 7;
        static final int TRANSACTION_getSEInfoFromPackageName = 6;
        static final int TRANSACTION_getSELinuxMode = 16;
        static final int TRANSACTION_revokeSELinuxPolicy = 12;
        static final int TRANSACTION_setFileContexts = 1;
        static final int TRANSACTION_setMacPermission = 5;
        static final int TRANSACTION_setPropertyContexts = 2;
        static final int TRANSACTION_setSEAppContexts = 4;
        static final int TRANSACTION_setSELinuxEnforcing = 18;
        static final int TRANSACTION_setSELinuxPolicy = 3;

        /**
         * Client-side implementation. Each method makes one synchronous transact on the remote
         * binder and decodes the reply, and it keeps no state apart from that binder.
         */
        private static class Proxy implements ISEAndroidPolicy {
            /**
             * The remote endpoint, set once in the constructor. Every call goes through it, and
             * asBinder hands it back so that asInterface can be applied again.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same token that each request writes, so a caller can check which
             * interface this proxy speaks.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Each int-returning Proxy method follows the same sequence. It obtains a request and
             * a reply Parcel, writes the token, the ContextInfo and the arguments, and transacts.
             * It then lets readException rethrow any error the service reported, reads the int
             * result and recycles both Parcels.
             */
            public int setFileContexts(ContextInfo contextInfo, byte[] file) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A non-null ContextInfo is sent as the int 1 followed by its own fields. A
                    // null one is sent as 0 with nothing after it, and onTransact turns that 0
                    // back into null. The marker has to come before the fields because the
                    // receiver reads it to decide whether to parse them.
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Parcel writes a null array as a length of -1, and createByteArray on the
                    // serving side then yields null, so a null file reaches the implementation as
                    // null.
                    _data.writeByteArray(file);
                    // Flags of 0 make this a two-way call, so the thread blocks until the service
                    // has written its reply.
                    this.mRemote.transact(Stub.TRANSACTION_setFileContexts, _data, _reply, 0);
                    // The reply starts with the exception header that writeNoException writes.
                    // Reading it first rethrows any exception the service sent back, and only then
                    // is the int result at the read position.
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as setFileContexts: a ContextInfo and a byte array, with an int
             * returned. Only the transaction code, 2, differs, and that code alone decides which
             * serving method runs.
             */
            public int setPropertyContexts(ContextInfo contextInfo, byte[] file) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        // The presence marker is always the value 1, whichever method is being
                        // sent. Its constant name has no link to this call's transaction code.
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(file);
                    this.mRemote.transact(Stub.TRANSACTION_setPropertyContexts, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a ContextInfo and a byte array under code 3 and returns the int the service
             * replies with.
             */
            public int setSELinuxPolicy(ContextInfo contextInfo, byte[] file) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(file);
                    this.mRemote.transact(Stub.TRANSACTION_setSELinuxPolicy, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a ContextInfo and a byte array under code 4 and returns the int the service
             * replies with.
             */
            public int setSEAppContexts(ContextInfo contextInfo, byte[] file) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(file);
                    this.mRemote.transact(Stub.TRANSACTION_setSEAppContexts, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a ContextInfo and a byte array under code 5 and returns the int the service
             * replies with.
             */
            public int setMacPermission(ContextInfo contextInfo, byte[] file) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(file);
                    this.mRemote.transact(Stub.TRANSACTION_setMacPermission, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * String-returning calls follow the same pattern, but write a String argument and read
             * a String reply. Parcel carries null Strings, so a null pkgName goes through and the
             * result may be null.
             */
            public String getSEInfoFromPackageName(ContextInfo contextInfo, String pkgName) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(pkgName);
                    this.mRemote.transact(Stub.TRANSACTION_getSEInfoFromPackageName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a ContextInfo and one String under code 7 and returns the String from the
             * reply.
             */
            public String getSEInfoFromCertificate(ContextInfo contextInfo, String certificate) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(certificate);
                    this.mRemote.transact(Stub.TRANSACTION_getSEInfoFromCertificate, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes pkgName and then certificate. The code 8 case in onTransact reads the two
             * Strings in that order, so reordering these writes would swap the arguments the
             * service receives.
             */
            public String getDomain(ContextInfo contextInfo, String pkgName, String certificate) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(pkgName);
                    _data.writeString(certificate);
                    this.mRemote.transact(Stub.TRANSACTION_getDomain, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a ContextInfo and a package name under code 9 and returns the String from the
             * reply.
             */
            public String getDomainFromPackageName(ContextInfo contextInfo, String pkgName) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(pkgName);
                    this.mRemote.transact(Stub.TRANSACTION_getDomainFromPackageName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses the same two-String order as getDomain, pkgName then certificate, under code
             * 10. That order has to match the two readString calls in its onTransact case.
             */
            public String getDataType(ContextInfo contextInfo, String pkgName, String certificate) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(pkgName);
                    _data.writeString(certificate);
                    this.mRemote.transact(Stub.TRANSACTION_getDataType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a ContextInfo and a package name under code 11 and returns the String from the
             * reply.
             */
            public String getDataTypeFromPackageName(ContextInfo contextInfo, String pkgName) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(pkgName);
                    this.mRemote.transact(Stub.TRANSACTION_getDataTypeFromPackageName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the ContextInfo under code 12 and returns the int from the reply.
             */
            public int revokeSELinuxPolicy(ContextInfo contextInfo) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_revokeSELinuxPolicy, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the ContextInfo under code 13 and returns the int from the reply.
             */
            public int getSEAndroidAgent(ContextInfo contextInfo) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_getSEAndroidAgent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Parcel has no boolean write here, so the flag travels as an int. On the serving side
             * any nonzero value reads as true.
             */
            public int amsSetEnforce(ContextInfo contextInfo, boolean enforce) throws RemoteException {
                int _result;
                // Stays 0 for false. It only becomes 1 when enforce is true.
                int enforceFlag = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // For example, enforce=true writes 1 and enforce=false writes 0. onTransact
                    // decodes them with readInt() != 0.
                    if (enforce) {
                        enforceFlag = Stub.TRANSACTION_setFileContexts;
                    }
                    _data.writeInt(enforceFlag);
                    this.mRemote.transact(Stub.TRANSACTION_amsSetEnforce, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads a boolean reply that was encoded as an int. This method recycles the Parcels
             * on the normal path and again in the catch block, which rethrows, so both Parcels are
             * released exactly once either way.
             */
            public boolean amsGetEnforce(ContextInfo contextInfo) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_amsGetEnforce, _data, _reply, 0);
                    _reply.readException();
                    // The service writes 1 for true and 0 for false, and any nonzero value counts
                    // as true. For example, a reply of 1 returns true and a reply of 0 leaves the
                    // default false.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    _reply.recycle();
                    _data.recycle();
                    return _result;
                } catch (Throwable t) {
                    _reply.recycle();
                    _data.recycle();
                    throw t;
                }
            }

            /**
             * Sends only the ContextInfo under code 16 and returns the boolean from the reply,
             * using the same int encoding and recycle-then-rethrow handling as amsGetEnforce.
             */
            public boolean getSELinuxMode(ContextInfo contextInfo) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_getSELinuxMode, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    _reply.recycle();
                    _data.recycle();
                    return _result;
                } catch (Throwable t) {
                    _reply.recycle();
                    _data.recycle();
                    throw t;
                }
            }

            /**
             * The log level is sent as a plain int with no range check, so whatever the caller
             * passes reaches the service unchanged.
             */
            public int amsSetLogLevel(ContextInfo contextInfo, int logLevel) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(logLevel);
                    this.mRemote.transact(Stub.TRANSACTION_amsSetLogLevel, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the ContextInfo under code 18 and returns the boolean from the reply,
             * with the same int decoding and Parcel handling as amsGetEnforce.
             */
            public boolean setSELinuxEnforcing(ContextInfo contextInfo) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (contextInfo != null) {
                        _data.writeInt(Stub.TRANSACTION_setFileContexts);
                        contextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_setSELinuxEnforcing, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    _reply.recycle();
                    _data.recycle();
                    return _result;
                } catch (Throwable t) {
                    _reply.recycle();
                    _data.recycle();
                    throw t;
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR. A later queryLocalInterface on the same binder
         * then returns it, which lets asInterface skip the Proxy for same-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder has a local implementation of this
         * interface, that object is returned directly and calls become plain method calls.
         * Otherwise the binder is wrapped in a new Proxy, one per call to this method.
         */
        public static ISEAndroidPolicy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Checking the type guards against a local interface that was registered under this
            // descriptor but does not implement ISEAndroidPolicy. Such a binder is treated as
            // remote and wrapped.
            if (iin == null || !(iin instanceof ISEAndroidPolicy)) {
                return new Proxy(obj);
            }
            return (ISEAndroidPolicy) iin;
        }

        /**
         * A Stub is itself the Binder, so it returns itself. A Proxy, by contrast, returns the
         * remote binder it holds.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming transaction by its code. Each case checks the token, rebuilds the
         * ContextInfo from its presence marker, reads the remaining arguments in the order Proxy
         * wrote them and calls the implementation. It then writes an empty exception header
         * followed by the result and returns true to mark the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These locals are shared by every case. Each case assigns them before use, so no
            // value carries over from one transaction to the next.
            ContextInfo _arg0;
            int _result;
            String _result2;
            switch (code) {
                case TRANSACTION_setFileContexts /*1*/:
                    // Reads the token at the start of the request and rejects the parcel if it
                    // does not match DESCRIPTOR. This has to happen before any argument is read,
                    // because the token comes first in the stream.
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors Proxy's marker: 0 means the caller passed null, and any other value
                    // means ContextInfo fields follow and are parsed by its CREATOR.
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Java evaluates arguments left to right, but the ContextInfo has already been
                    // read above, so the byte array is read next, matching the order Proxy wrote
                    // them.
                    _result = setFileContexts(_arg0, data.createByteArray());
                    // Writing the empty exception header before the result is what lets Proxy call
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_setPropertyContexts /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Case 2 has the same shape as case 1: a ContextInfo and a byte array in, an
                    // int out.
                    _result = setPropertyContexts(_arg0, data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_setSELinuxPolicy /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Case 3 has the same shape: a ContextInfo and a byte array in, an int out.
                    _result = setSELinuxPolicy(_arg0, data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_setSEAppContexts /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Case 4 has the same shape: a ContextInfo and a byte array in, an int out.
                    _result = setSEAppContexts(_arg0, data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_setMacPermission /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Case 5 has the same shape: a ContextInfo and a byte array in, an int out.
                    _result = setMacPermission(_arg0, data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getSEInfoFromPackageName /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // String cases write their result with writeString, so a null return from the
                    // implementation reaches Proxy's readString as null.
                    _result2 = getSEInfoFromPackageName(_arg0, data.readString());
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_getSEInfoFromCertificate /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Reads the single certificate String that Proxy wrote after the ContextInfo.
                    _result2 = getSEInfoFromCertificate(_arg0, data.readString());
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_getDomain /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The two readString calls run left to right, yielding pkgName and then
                    // certificate, which matches the Proxy's write order.
                    _result2 = getDomain(_arg0, data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_getDomainFromPackageName /*9*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Reads one package-name String and replies with the implementation's String.
                    _result2 = getDomainFromPackageName(_arg0, data.readString());
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_getDataType /*10*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Uses the same left-to-right reading of pkgName then certificate as the
                    // getDomain case.
                    _result2 = getDataType(_arg0, data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_getDataTypeFromPackageName /*11*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Reads one package-name String and replies with the implementation's String.
                    _result2 = getDataTypeFromPackageName(_arg0, data.readString());
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_revokeSELinuxPolicy /*12*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Takes no arguments beyond the ContextInfo and replies with an int.
                    _result = revokeSELinuxPolicy(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getSEAndroidAgent /*13*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Takes no arguments beyond the ContextInfo and replies with an int.
                    _result = getSEAndroidAgent(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_amsSetEnforce /*14*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Decodes the int flag Proxy sent, so 0 becomes false and any other value
                    // becomes true.
                    _result = amsSetEnforce(_arg0, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_amsGetEnforce /*15*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // _result3 is declared in this case, but its scope is the whole switch block.
                    // Cases 16 and 18 assign and reuse it, so moving or wrapping this case in its
                    // own braces would stop those cases from compiling.
                    boolean _result3 = amsGetEnforce(_arg0);
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0, which is the form Proxy's readInt() != 0
                    // check expects.
                    reply.writeInt(_result3 ? TRANSACTION_setFileContexts : 0);
                    return true;
                case TRANSACTION_getSELinuxMode /*16*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Replies with the boolean encoded as 1 or 0, using the same variable as case
                    // 15.
                    _result3 = getSELinuxMode(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result3 ? TRANSACTION_setFileContexts : 0);
                    return true;
                case TRANSACTION_amsSetLogLevel /*17*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Passes the log level int on as received, without checking it.
                    _result = amsSetLogLevel(_arg0, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_setSELinuxEnforcing /*18*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = ContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Replies with the boolean encoded as 1 or 0, using the same variable as case
                    // 15.
                    _result3 = setSELinuxEnforcing(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result3 ? TRANSACTION_setFileContexts : 0);
                    return true;
                // This is Binder's standard query for the interface name. It is answered with the
                // descriptor alone, with no token check and no exception header.
                case INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Hands any code this switch does not know to Binder, so unknown or system
                    // transaction codes get Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
