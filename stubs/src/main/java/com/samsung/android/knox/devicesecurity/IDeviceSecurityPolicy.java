package com.samsung.android.knox.devicesecurity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the device security policy service ("device_security_policy"). In-process only: asInterface hands back the local service object.
 */
public interface IDeviceSecurityPolicy extends IInterface {
    boolean clearClipboardData(ContextInfo cxtInfo) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceSecurityPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.devicesecurity.IDeviceSecurityPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceSecurityPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IDeviceSecurityPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
