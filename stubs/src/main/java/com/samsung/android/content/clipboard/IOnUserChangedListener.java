/* Stand-in for the OEM framework's AIDL interface IOnUserChangedListener: told when the clipboard's user changes. Local binder only. */
package com.samsung.android.content.clipboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOnUserChangedListener extends IInterface {
    String DESCRIPTOR = "com.samsung.android.content.clipboard.IOnUserChangedListener";

    void onUserChanged(int userId) throws RemoteException;

    abstract class Stub extends Binder implements IOnUserChangedListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnUserChangedListener asInterface(IBinder obj) {
            // Remote binders give null in this stub; AIDL-generated code wraps them in a proxy.
            return obj == null ? null : (IOnUserChangedListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
