/*
 * Stand-in for the OEM netd extension's binder interface (the OEM netd daemon is not rebuilt).
 */
package com.android.internal.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOemNetd extends IInterface {
    String DESCRIPTOR = "com.android.internal.net.IOemNetd";

    boolean setOPSlaIfaceUp(String networkType, String iface, String ipAddress, String ipMask, String dns) throws RemoteException;

    boolean setOPSlaIfaceDown(String networkType, String iface) throws RemoteException;

    boolean setOPSlaEnable() throws RemoteException;

    boolean setOPSlaDisable() throws RemoteException;

    void destroySockets(int uid, int socketType) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOemNetd {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOemNetd asInterface(IBinder obj) {
            return obj == null ? null : (IOemNetd) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
