package com.samsung.android.knox.net.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the Wi-Fi policy service ("wifi_policy"). In-process only: asInterface hands back the local service object.
 */
public interface IWifiPolicy extends IInterface {
    boolean isWifiStateChangeAllowed(ContextInfo cxtInfo) throws RemoteException;

    boolean isOpenWifiApAllowed(ContextInfo cxtInfo) throws RemoteException;

    abstract class Stub extends Binder implements IWifiPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.net.wifi.IWifiPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWifiPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IWifiPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
