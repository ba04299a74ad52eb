package com.samsung.android.knox.browser;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the browser policy service
 * ("browser_policy", not running here): the admin's browser HTTP proxy. In-process only:
 * asInterface hands back the local service object.
 */
public interface IBrowserPolicy extends IInterface {
    boolean setHttpProxy(ContextInfo cxtInfo, String proxySetting) throws RemoteException;

    abstract class Stub extends Binder implements IBrowserPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.browser.IBrowserPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBrowserPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IBrowserPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
