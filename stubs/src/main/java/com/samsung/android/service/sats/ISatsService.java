/*
 * Stand-in for the OEM framework's AIDL interface com.samsung.android.service.sats.ISatsService
 * (the factory test service, "SatsService"). Local binder only.
 */
package com.samsung.android.service.sats;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISatsService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.service.sats.ISatsService";

    String executePseudoDrkAtCommnd(String command) throws RemoteException;

    abstract class Stub extends Binder implements ISatsService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISatsService asInterface(IBinder obj) {
            // A remote binder gives null here; AIDL-generated code wraps it in a proxy.
            return obj == null ? null : (ISatsService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
