/*
 * Stand-in for ITvGinga, the TV-chip vendor's binder interface of Ginga (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.mstar.android.tvapi.dtv.dvb.isdb.vo.GingaInfo;
import java.util.List;

public interface ITvGinga extends IInterface {
    boolean processKey(int keyCode, boolean isKeyDown) throws RemoteException;

    List<GingaInfo> getApps(String path) throws RemoteException;

    boolean startApplication(long channelId, long appId) throws RemoteException;

    boolean stopApplication() throws RemoteException;

    boolean isGingaRunning() throws RemoteException;

    boolean enableGinga() throws RemoteException;

    boolean disableGinga() throws RemoteException;

    boolean isGingaEnabled() throws RemoteException;

    abstract class Stub extends Binder implements ITvGinga {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvGinga";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvGinga asInterface(IBinder obj) {
            return obj == null ? null : (ITvGinga) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
