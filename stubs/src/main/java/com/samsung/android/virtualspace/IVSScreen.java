package com.samsung.android.virtualspace;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.InputEvent;
import android.view.Surface;

/**
 * Stand-in for the OEM framework's virtual screen contract (implemented by VSScreen): a virtual
 * display the client draws into a surface of its own.
 */
public interface IVSScreen extends IInterface {
    void clear() throws RemoteException;

    void close() throws RemoteException;

    boolean dispatchInputEvent(InputEvent ev) throws RemoteException;

    int getAppOrientation() throws RemoteException;

    void getBounds(Rect outBounds) throws RemoteException;

    int getOrientation() throws RemoteException;

    int getPriority() throws RemoteException;

    int getRotation() throws RemoteException;

    void getSize(Point outSize) throws RemoteException;

    boolean launchActivity(Intent intent) throws RemoteException;

    void redirectSystemWindows(int windowTypeMask, boolean redirect) throws RemoteException;

    void registerCallback(IVSScreenCallback cb) throws RemoteException;

    void releaseFocus() throws RemoteException;

    void resendState() throws RemoteException;

    void setPriority(int priority) throws RemoteException;

    void setRotation(int rotation) throws RemoteException;

    void setSurface(Surface surface) throws RemoteException;

    void takeFocus() throws RemoteException;

    void unregisterCallback(IVSScreenCallback cb) throws RemoteException;

    public static abstract class Stub extends Binder implements IVSScreen {
        private static final String DESCRIPTOR = "com.samsung.android.virtualspace.IVSScreen";
        static final int TRANSACTION_clear = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_dispatchInputEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getAppOrientation = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getBounds = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getOrientation = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getPriority = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getRotation = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getSize = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_launchActivity = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_redirectSystemWindows = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_releaseFocus = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_resendState = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_setPriority = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setRotation = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setSurface = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_takeFocus = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 18;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVSScreen asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVSScreen) {
                return (IVSScreen) local;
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
                case TRANSACTION_clear: {
                    data.enforceInterface(DESCRIPTOR);
                    clear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dispatchInputEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    InputEvent ev = data.readInt() != 0 ? InputEvent.CREATOR.createFromParcel(data) : null;
                    boolean result = dispatchInputEvent(ev);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAppOrientation: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getAppOrientation();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getBounds: {
                    data.enforceInterface(DESCRIPTOR);
                    Rect outBounds = new Rect();
                    getBounds(outBounds);
                    reply.writeNoException();
                    // The Rect is written with flags 0 and no leading presence int, and the proxy
                    // reads it back the same way; AIDL-generated code for an out parcelable first
                    // writes 1 (or 0 for null), uses PARCELABLE_WRITE_RETURN_VALUE, and its proxy
                    // reads that int before the Rect.
                    outBounds.writeToParcel(reply, 0);
                    return true;
                }
                case TRANSACTION_getOrientation: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getOrientation();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPriority: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPriority();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getRotation: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getRotation();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSize: {
                    data.enforceInterface(DESCRIPTOR);
                    Point outSize = new Point();
                    getSize(outSize);
                    reply.writeNoException();
                    // As with getBounds, the Point goes out with no leading presence int, unlike
                    // AIDL-generated out-parameter code.
                    outSize.writeToParcel(reply, 0);
                    return true;
                }
                case TRANSACTION_launchActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    boolean result = launchActivity(intent);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_redirectSystemWindows: {
                    data.enforceInterface(DESCRIPTOR);
                    int windowTypeMask = data.readInt();
                    boolean redirect = data.readInt() != 0;
                    redirectSystemWindows(windowTypeMask, redirect);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreenCallback cb = IVSScreenCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_releaseFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    releaseFocus();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resendState: {
                    data.enforceInterface(DESCRIPTOR);
                    resendState();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPriority: {
                    data.enforceInterface(DESCRIPTOR);
                    int priority = data.readInt();
                    setPriority(priority);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRotation: {
                    data.enforceInterface(DESCRIPTOR);
                    int rotation = data.readInt();
                    setRotation(rotation);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    Surface surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                    setSurface(surface);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_takeFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    takeFocus();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IVSScreenCallback cb = IVSScreenCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVSScreen {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void clear() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clear, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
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
            public boolean dispatchInputEvent(InputEvent ev) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (ev != null) { _data.writeInt(1); ev.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_dispatchInputEvent, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAppOrientation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppOrientation, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getBounds(Rect outBounds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBounds, _data, _reply, 0);
                    _reply.readException();
                    outBounds.readFromParcel(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getOrientation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getOrientation, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPriority() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPriority, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getRotation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRotation, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getSize(Point outSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSize, _data, _reply, 0);
                    _reply.readException();
                    outSize.readFromParcel(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean launchActivity(Intent intent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) { _data.writeInt(1); intent.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_launchActivity, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void redirectSystemWindows(int windowTypeMask, boolean redirect) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(windowTypeMask);
                    _data.writeInt(redirect ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_redirectSystemWindows, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IVSScreenCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void releaseFocus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_releaseFocus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resendState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resendState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPriority(int priority) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(priority);
                    mRemote.transact(Stub.TRANSACTION_setPriority, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRotation(int rotation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rotation);
                    mRemote.transact(Stub.TRANSACTION_setRotation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSurface(Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (surface != null) { _data.writeInt(1); surface.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_setSurface, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void takeFocus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_takeFocus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IVSScreenCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
