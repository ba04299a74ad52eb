package com.samsung.android.virtualspace;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.graphics.Rect;

/** Stand-in for the OEM framework's virtual screen callback: what a VSScreen tells its client. */
public interface IVSScreenCallback extends IInterface {
    void onReady(IVSScreen screen) throws RemoteException;

    void onLost(IVSScreen screen) throws RemoteException;

    void onClosed(IVSScreen screen) throws RemoteException;

    void onContentChanged(IVSScreen screen, boolean hasContent) throws RemoteException;

    void onOrientationChanged(IVSScreen screen, int orientation) throws RemoteException;

    void onAppOrientationChanged(IVSScreen screen, int orientation) throws RemoteException;

    void onBoundsChanged(IVSScreen screen, Rect bounds) throws RemoteException;

    void onIMETargetChanged(IVSScreen screen, boolean imeTarget) throws RemoteException;

    void onTopTaskUpdated(IVSScreen screen, int taskId) throws RemoteException;

    public static abstract class Stub extends Binder implements IVSScreenCallback {
        private static final String DESCRIPTOR = "com.samsung.android.virtualspace.IVSScreenCallback";
        static final int TRANSACTION_onReady = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onLost = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onClosed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onContentChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onOrientationChanged = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onAppOrientationChanged = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onBoundsChanged = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onIMETargetChanged = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onTopTaskUpdated = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVSScreenCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVSScreenCallback) {
                return (IVSScreenCallback) local;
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
                case TRANSACTION_onReady: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreen screen = IVSScreen.Stub.asInterface(data.readStrongBinder());
                    onReady(screen);
                    return true;
                }
                case TRANSACTION_onLost: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreen screen = IVSScreen.Stub.asInterface(data.readStrongBinder());
                    onLost(screen);
                    return true;
                }
                case TRANSACTION_onClosed: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreen screen = IVSScreen.Stub.asInterface(data.readStrongBinder());
                    onClosed(screen);
                    return true;
                }
                case TRANSACTION_onContentChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreen screen = IVSScreen.Stub.asInterface(data.readStrongBinder());
                    boolean hasContent = data.readInt() != 0;
                    onContentChanged(screen, hasContent);
                    return true;
                }
                case TRANSACTION_onOrientationChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreen screen = IVSScreen.Stub.asInterface(data.readStrongBinder());
                    int orientation = data.readInt();
                    onOrientationChanged(screen, orientation);
                    return true;
                }
                case TRANSACTION_onAppOrientationChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreen screen = IVSScreen.Stub.asInterface(data.readStrongBinder());
                    int orientation = data.readInt();
                    onAppOrientationChanged(screen, orientation);
                    return true;
                }
                case TRANSACTION_onBoundsChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreen screen = IVSScreen.Stub.asInterface(data.readStrongBinder());
                    Rect bounds = data.readInt() != 0 ? Rect.CREATOR.createFromParcel(data) : null;
                    onBoundsChanged(screen, bounds);
                    return true;
                }
                case TRANSACTION_onIMETargetChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreen screen = IVSScreen.Stub.asInterface(data.readStrongBinder());
                    boolean imeTarget = data.readInt() != 0;
                    onIMETargetChanged(screen, imeTarget);
                    return true;
                }
                case TRANSACTION_onTopTaskUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreen screen = IVSScreen.Stub.asInterface(data.readStrongBinder());
                    int taskId = data.readInt();
                    onTopTaskUpdated(screen, taskId);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVSScreenCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onReady(IVSScreen screen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(screen != null ? screen.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_onReady, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onLost(IVSScreen screen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(screen != null ? screen.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_onLost, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onClosed(IVSScreen screen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(screen != null ? screen.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_onClosed, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onContentChanged(IVSScreen screen, boolean hasContent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(screen != null ? screen.asBinder() : null);
                    _data.writeInt(hasContent ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onContentChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onOrientationChanged(IVSScreen screen, int orientation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(screen != null ? screen.asBinder() : null);
                    _data.writeInt(orientation);
                    mRemote.transact(Stub.TRANSACTION_onOrientationChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onAppOrientationChanged(IVSScreen screen, int orientation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(screen != null ? screen.asBinder() : null);
                    _data.writeInt(orientation);
                    mRemote.transact(Stub.TRANSACTION_onAppOrientationChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onBoundsChanged(IVSScreen screen, Rect bounds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(screen != null ? screen.asBinder() : null);
                    if (bounds != null) { _data.writeInt(1); bounds.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_onBoundsChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onIMETargetChanged(IVSScreen screen, boolean imeTarget) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(screen != null ? screen.asBinder() : null);
                    _data.writeInt(imeTarget ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onIMETargetChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTopTaskUpdated(IVSScreen screen, int taskId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(screen != null ? screen.asBinder() : null);
                    _data.writeInt(taskId);
                    mRemote.transact(Stub.TRANSACTION_onTopTaskUpdated, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
