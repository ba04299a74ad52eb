/*
 * Stand-in for the board's native daemon that system_server reaches as the binder service
 * "DigiNativeService" (the daemon is not rebuilt). It speaks the IDigiNativeService binder protocol:
 * setCANBitrate(iface, bitrate) is the first call. A CAN interface exists when
 * /sys/class/net/canN is there under the root that program.root names, and any positive bitrate
 * is taken.
 */
package com.android.server;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class DigiNativeService extends Binder {
    /** Name under which the daemon is published. */
    public static final String NAME = "DigiNativeService";
    private static final String DESCRIPTOR = "com.android.server.IDigiNativeService";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == FIRST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
            boolean done = setCANBitrate(data.readInt(), data.readInt());
            reply.writeNoException();
            reply.writeInt(done ? 1 : 0);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private boolean setCANBitrate(int iface, int bitrate) {
        return bitrate > 0 && DeviceFiles.file("/sys/class/net/can" + iface).isDirectory();
    }
}
