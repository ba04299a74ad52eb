/*
 * Declares a Binder IPC contract for sending status bar, quick panel, lock screen and related
 * settings, with a Stub that the receiving side subclasses and a Proxy that the sending side calls
 * through. The sender turns an IBinder into this interface with Stub.asInterface. Each Proxy
 * method writes the interface token and then its arguments into a pooled Parcel, transacts with
 * that method's fixed code and no reply Parcel, and recycles the Parcel. On the receiving side,
 * Stub.onTransact picks the case by code, checks the token, reads the arguments back in the same
 * order and calls the abstract method. Both sides must agree on every code and on the write and
 * read order; booleans travel as ints and the one Parcelable argument travels behind a presence
 * flag.
 */
package com.samsung.android.knox.custom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback through which KnoxCustomManagerService pushes the status bar, quick panel and lock
 * screen customisation to SystemUI (registerSystemUiCallback); every call is one-way.
 */
public interface IKnoxCustomManagerSystemUiCallback extends IInterface {
    /**
     * Every argument is passed through unchanged by both Stub and Proxy, and this file does no
     * range or null checks, so the meaning and limits of style, size and scrollWidth belong to the
     * implementing class.
     */
    void setStatusBarTextInfo(String text, int style, int size, int scrollWidth) throws RemoteException;

    void setStatusBarIconsState(boolean enabled) throws RemoteException;

    void setStatusBarNotificationsState(boolean enabled) throws RemoteException;

    void setQuickPanelButtons(int buttons) throws RemoteException;

    void setQuickPanelItems(String items) throws RemoteException;

    void setQuickPanelEditMode(int mode) throws RemoteException;

    void setQuickPanelButtonUsers(boolean visible) throws RemoteException;

    void setLockScreenHiddenItems(int items) throws RemoteException;

    void setLockScreenOverrideMode(int mode) throws RemoteException;

    /**
     * A null pin is carried as a null string and reaches the implementation as null, since
     * writeString and readString both accept it.
     */
    void setUnlockSimPin(String pin) throws RemoteException;

    void setUnlockSimOnBootState(boolean state) throws RemoteException;

    void setVolumePanelEnabledState(boolean state) throws RemoteException;

    void setHideNotificationMessages(int messages) throws RemoteException;

    /**
     * The item may be null: the Proxy then sends a zero flag and the Stub delivers null, so
     * implementations must accept it.
     */
    void setBatteryLevelColourItem(StatusbarIconItem item) throws RemoteException;

    void setScreenOffOnStatusBarDoubleTapState(boolean state) throws RemoteException;

    /**
     * Binder-side base class: a subclass supplies the fifteen set methods, and incoming
     * transactions are unpacked here and dispatched to them.
     */
    public static abstract class Stub extends Binder implements IKnoxCustomManagerSystemUiCallback {
        /**
         * The token written first by every Proxy call and checked first by every Stub case; it
         * must be identical on both ends or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.samsung.android.knox.custom.IKnoxCustomManagerSystemUiCallback";
        /**
         * Codes are FIRST_CALL_TRANSACTION plus a position from 0 to 14; the Proxy sends them and
         * onTransact switches on them, so changing a number on one side alone makes calls land on
         * the wrong method, e.g. FIRST_CALL_TRANSACTION + 3 must mean setQuickPanelButtons on both
         * ends.
         */
        static final int TRANSACTION_setStatusBarTextInfo = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setStatusBarIconsState = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setStatusBarNotificationsState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setQuickPanelButtons = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setQuickPanelItems = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setQuickPanelEditMode = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setQuickPanelButtonUsers = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setLockScreenHiddenItems = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setLockScreenOverrideMode = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setUnlockSimPin = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setUnlockSimOnBootState = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setVolumePanelEnabledState = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setHideNotificationMessages = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setBatteryLevelColourItem = IBinder.FIRST_CALL_TRANSACTION + 13;
        /**
         * Highest code in use; any added method needs its own new code, known to both the Stub
         * switch and the Proxy.
         */
        static final int TRANSACTION_setScreenOffOnStatusBarDoubleTapState = IBinder.FIRST_CALL_TRANSACTION + 14;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface returns the object
         * itself, which is what lets asInterface skip the Proxy for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local and
         * implements this interface, and otherwise a new Proxy wrapping the binder, so local calls
         * run directly without any Parcel.
         */
        public static IKnoxCustomManagerSystemUiCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKnoxCustomManagerSystemUiCallback) {
                return (IKnoxCustomManagerSystemUiCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it hands back this rather than a wrapped object.
            return this;
        }

        /**
         * Only INTERFACE_TRANSACTION writes to reply, answering a descriptor query with
         * DESCRIPTOR; the method cases never touch reply, as the Proxy passes null for it. Every
         * handled code returns true.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_setStatusBarTextInfo: {
                    // enforceInterface reads the token the Proxy wrote first and throws a
                    // SecurityException if it differs from DESCRIPTOR, before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the Proxy's write order exactly (string, then style, size,
                    // scrollWidth), because Parcel fields carry no names; swapping two reads would
                    // silently hand size to style.
                    String text = data.readString();
                    int style = data.readInt();
                    int size = data.readInt();
                    int scrollWidth = data.readInt();
                    setStatusBarTextInfo(text, style, size, scrollWidth);
                    return true;
                }
                case TRANSACTION_setStatusBarIconsState: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes as true; the Proxy only ever writes 1 or 0.
                    boolean enabled = data.readInt() != 0;
                    setStatusBarIconsState(enabled);
                    return true;
                }
                case TRANSACTION_setStatusBarNotificationsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    setStatusBarNotificationsState(enabled);
                    return true;
                }
                case TRANSACTION_setQuickPanelButtons: {
                    data.enforceInterface(DESCRIPTOR);
                    int buttons = data.readInt();
                    setQuickPanelButtons(buttons);
                    return true;
                }
                case TRANSACTION_setQuickPanelItems: {
                    data.enforceInterface(DESCRIPTOR);
                    String items = data.readString();
                    setQuickPanelItems(items);
                    return true;
                }
                case TRANSACTION_setQuickPanelEditMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    setQuickPanelEditMode(mode);
                    return true;
                }
                case TRANSACTION_setQuickPanelButtonUsers: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean visible = data.readInt() != 0;
                    setQuickPanelButtonUsers(visible);
                    return true;
                }
                case TRANSACTION_setLockScreenHiddenItems: {
                    data.enforceInterface(DESCRIPTOR);
                    int items = data.readInt();
                    setLockScreenHiddenItems(items);
                    return true;
                }
                case TRANSACTION_setLockScreenOverrideMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    setLockScreenOverrideMode(mode);
                    return true;
                }
                case TRANSACTION_setUnlockSimPin: {
                    data.enforceInterface(DESCRIPTOR);
                    String pin = data.readString();
                    setUnlockSimPin(pin);
                    return true;
                }
                case TRANSACTION_setUnlockSimOnBootState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    setUnlockSimOnBootState(state);
                    return true;
                }
                case TRANSACTION_setVolumePanelEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    setVolumePanelEnabledState(state);
                    return true;
                }
                case TRANSACTION_setHideNotificationMessages: {
                    data.enforceInterface(DESCRIPTOR);
                    int messages = data.readInt();
                    setHideNotificationMessages(messages);
                    return true;
                }
                case TRANSACTION_setBatteryLevelColourItem: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether an item follows: 1 means the StatusbarIconItem
                    // fields come next and CREATOR rebuilds them, while 0 means nothing follows
                    // and null is passed on.
                    StatusbarIconItem item = data.readInt() != 0 ? StatusbarIconItem.CREATOR.createFromParcel(data) : null;
                    setBatteryLevelColourItem(item);
                    return true;
                }
                case TRANSACTION_setScreenOffOnStatusBarDoubleTapState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    setScreenOffOnStatusBarDoubleTapState(state);
                    return true;
                }
                default:
                    // Codes not listed above fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending-side implementation holding the remote binder; every method marshals its
         * arguments and issues a one-way transaction, so none of them waits for the receiver or
         * gets a result back.
         */
        private static class Proxy implements IKnoxCustomManagerSystemUiCallback {
            /**
             * Binder of the receiving object; asBinder returns it unchanged.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setStatusBarTextInfo(String text, int style, int size, int scrollWidth) throws RemoteException {
                // The Parcel comes from a shared pool, so the finally block returns it via recycle
                // even when transact throws; it must not be touched after that.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeInt(style);
                    _data.writeInt(size);
                    _data.writeInt(scrollWidth);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // receiver to run the method, so exceptions thrown by the implementation never
                    // reach this caller; a RemoteException can still come from the transport
                    // itself.
                    mRemote.transact(Stub.TRANSACTION_setStatusBarTextInfo, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setStatusBarIconsState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0, matching the nonzero test in onTransact.
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setStatusBarIconsState, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setStatusBarNotificationsState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setStatusBarNotificationsState, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setQuickPanelButtons(int buttons) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(buttons);
                    mRemote.transact(Stub.TRANSACTION_setQuickPanelButtons, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * writeString accepts null, and readString on the other side returns null for it, so a
             * null items string reaches the implementation as null.
             */
            @Override
            public void setQuickPanelItems(String items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(items);
                    mRemote.transact(Stub.TRANSACTION_setQuickPanelItems, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setQuickPanelEditMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setQuickPanelEditMode, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setQuickPanelButtonUsers(boolean visible) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(visible ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setQuickPanelButtonUsers, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setLockScreenHiddenItems(int items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(items);
                    mRemote.transact(Stub.TRANSACTION_setLockScreenHiddenItems, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setLockScreenOverrideMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setLockScreenOverrideMode, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setUnlockSimPin(String pin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The PIN is written with writeString like any other text argument, in the
                    // same one-way Parcel as the other calls.
                    _data.writeString(pin);
                    mRemote.transact(Stub.TRANSACTION_setUnlockSimPin, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setUnlockSimOnBootState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setUnlockSimOnBootState, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setVolumePanelEnabledState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setVolumePanelEnabledState, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setHideNotificationMessages(int messages) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(messages);
                    mRemote.transact(Stub.TRANSACTION_setHideNotificationMessages, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setBatteryLevelColourItem(StatusbarIconItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // For example, with a non-null item the Parcel holds the token, then 1, then
                    // whatever writeToParcel adds with flags 0; with null it holds the token and 0
                    // only, and the matching Stub case reads 0 and passes null.
                    if (item != null) { _data.writeInt(1); item.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_setBatteryLevelColourItem, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setScreenOffOnStatusBarDoubleTapState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1 or 0 encoding as the other boolean setters, decoded by the nonzero
                    // test in the last onTransact case.
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setScreenOffOnStatusBarDoubleTapState, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
