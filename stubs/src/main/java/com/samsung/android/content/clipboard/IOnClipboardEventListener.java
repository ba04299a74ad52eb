/*
 * Stand-in for the OEM framework's AIDL interface IOnClipboardEventListener: told of clipboard list
 * changes (1 added, 2 removed, 3 cleared, 4/16/256 updated) and of the paste filter. Local binder only.
 */
package com.samsung.android.content.clipboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.content.clipboard.data.SemClipData;

public interface IOnClipboardEventListener extends IInterface {
    String DESCRIPTOR = "com.samsung.android.content.clipboard.IOnClipboardEventListener";

    void onClipboardEvent(int event, SemClipData clip) throws RemoteException;

    void onUpdateFilter(int filter) throws RemoteException;

    abstract class Stub extends Binder implements IOnClipboardEventListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnClipboardEventListener asInterface(IBinder obj) {
            return obj == null ? null : (IOnClipboardEventListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
