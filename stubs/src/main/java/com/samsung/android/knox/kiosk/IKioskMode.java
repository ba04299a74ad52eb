/*
 * Binder contract of the kiosk mode service, in the AIDL shape. Stub hands incoming transactions
 * to the local methods, Proxy writes the same parcels for a binder in another process, and
 * getBlockedHwKeysCache turns the Bundle reply into a map from key code to packages.
 */
package com.samsung.android.knox.kiosk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox SDK's binder interface of the kiosk mode service ("kioskmode"), which is
 * outside the project: called members only. getBlockedHwKeysCache maps each blocked key code to
 * the packages that blocked it; it travels as a Bundle of string lists keyed by the key code.
 */
public interface IKioskMode extends IInterface {
    boolean isKioskModeEnabled(ContextInfo contextInfo) throws RemoteException;

    boolean isStatusBarHidden(ContextInfo contextInfo) throws RemoteException;

    boolean isAirCommandModeAllowed(ContextInfo contextInfo) throws RemoteException;

    boolean isMultiWindowModeAllowed(ContextInfo contextInfo) throws RemoteException;

    boolean isHardwareKeyAllowed(ContextInfo contextInfo, int keyCode, boolean showMsg) throws RemoteException;

    Bundle getBlockedHwKeysBundle() throws RemoteException;

    /** The blocked hardware keys: key code to the packages that blocked it. */
    default Map<Integer, Set<String>> getBlockedHwKeysCache() throws RemoteException {
        Bundle bundle = getBlockedHwKeysBundle();
        Map<Integer, Set<String>> result = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                ArrayList<String> pkgs = bundle.getStringArrayList(key);
                result.put(Integer.valueOf(key), pkgs == null ? new HashSet<>() : new HashSet<>(pkgs));
            }
        }
        return result;
    }

    public static abstract class Stub extends Binder implements IKioskMode {
        private static final String DESCRIPTOR = "com.samsung.android.knox.kiosk.IKioskMode";
        static final int TRANSACTION_isKioskModeEnabled = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isStatusBarHidden = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isAirCommandModeAllowed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isMultiWindowModeAllowed = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isHardwareKeyAllowed = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getBlockedHwKeysBundle = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IKioskMode asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKioskMode) {
                return (IKioskMode) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_isKioskModeEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = isKioskModeEnabled(contextInfo);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isStatusBarHidden: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = isStatusBarHidden(contextInfo);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isAirCommandModeAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = isAirCommandModeAllowed(contextInfo);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isMultiWindowModeAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = isMultiWindowModeAllowed(contextInfo);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isHardwareKeyAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
                    int keyCode = data.readInt();
                    boolean showMsg = data.readInt() != 0;
                    boolean result = isHardwareKeyAllowed(contextInfo, keyCode, showMsg);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getBlockedHwKeysBundle: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = getBlockedHwKeysBundle();
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IKioskMode {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isKioskModeEnabled(ContextInfo contextInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) { _data.writeInt(1); contextInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_isKioskModeEnabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isStatusBarHidden(ContextInfo contextInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) { _data.writeInt(1); contextInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_isStatusBarHidden, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAirCommandModeAllowed(ContextInfo contextInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) { _data.writeInt(1); contextInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_isAirCommandModeAllowed, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isMultiWindowModeAllowed(ContextInfo contextInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) { _data.writeInt(1); contextInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_isMultiWindowModeAllowed, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isHardwareKeyAllowed(ContextInfo contextInfo, int keyCode, boolean showMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (contextInfo != null) { _data.writeInt(1); contextInfo.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(keyCode);
                    _data.writeInt(showMsg ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_isHardwareKeyAllowed, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getBlockedHwKeysBundle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBlockedHwKeysBundle, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
