package com.samsung.android.virtualspace;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.view.KeyEvent;

/**
 * Stand-in for the OEM framework's virtual space session contract (implemented by VSSession): the
 * screens of a session and its input settings.
 */
public interface IVSSession extends IInterface {
    void close() throws RemoteException;

    IVSScreen createScreen(int width, int height, int densityDpi, int displayId) throws RemoteException;

    IVSScreen createScreenDefault(int displayId) throws RemoteException;

    boolean dispatchKeyEvent(KeyEvent event) throws RemoteException;

    void setMouseCursorVisibility(boolean enable) throws RemoteException;

    void setVirtualKeyboardMode(int keyboardMode) throws RemoteException;

    public static abstract class Stub extends Binder implements IVSSession {
        private static final String DESCRIPTOR = "com.samsung.android.virtualspace.IVSSession";
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_createScreen = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_createScreenDefault = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_dispatchKeyEvent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setMouseCursorVisibility = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setVirtualKeyboardMode = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVSSession asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVSSession) {
                return (IVSSession) local;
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
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    int width = data.readInt();
                    int height = data.readInt();
                    int densityDpi = data.readInt();
                    int displayId = data.readInt();
                    IVSScreen result = createScreen(width, height, densityDpi, displayId);
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_createScreenDefault: {
                    data.enforceInterface(DESCRIPTOR);
                    int displayId = data.readInt();
                    IVSScreen result = createScreenDefault(displayId);
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_dispatchKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    KeyEvent event = data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null;
                    boolean result = dispatchKeyEvent(event);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setMouseCursorVisibility: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    setMouseCursorVisibility(enable);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVirtualKeyboardMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyboardMode = data.readInt();
                    setVirtualKeyboardMode(keyboardMode);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVSSession {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVSScreen createScreen(int width, int height, int densityDpi, int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(densityDpi);
                    _data.writeInt(displayId);
                    mRemote.transact(Stub.TRANSACTION_createScreen, _data, _reply, 0);
                    _reply.readException();
                    return IVSScreen.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVSScreen createScreenDefault(int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(displayId);
                    mRemote.transact(Stub.TRANSACTION_createScreenDefault, _data, _reply, 0);
                    _reply.readException();
                    return IVSScreen.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) { _data.writeInt(1); event.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_dispatchKeyEvent, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMouseCursorVisibility(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setMouseCursorVisibility, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setVirtualKeyboardMode(int keyboardMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyboardMode);
                    mRemote.transact(Stub.TRANSACTION_setVirtualKeyboardMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
