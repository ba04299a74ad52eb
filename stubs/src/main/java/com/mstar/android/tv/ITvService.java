/*
 * Stand-in for ITvService, the TV-chip vendor's binder interface of the TV service (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.mstar.android.tv.ITvS3D;

public interface ITvService extends IInterface {
    void shutdown() throws RemoteException;

    void resume() throws RemoteException;

    ITvAudio getTvAudio() throws RemoteException;

    ITvChannel getTvChannel() throws RemoteException;

    ITvCommon getTvCommon() throws RemoteException;

    ITvPicture getTvPicture() throws RemoteException;

    ITvS3D getTvS3D() throws RemoteException;

    ITvTimer getTvTimer() throws RemoteException;

    ITvAtscChannel getTvAtscChannel() throws RemoteException;

    ITvIsdbChannel getTvIsdbChannel() throws RemoteException;

    ITvCc getTvCc() throws RemoteException;

    ITvCec getTvCec() throws RemoteException;

    ITvEpg getTvEpg() throws RemoteException;

    ITvFactory getTvFactory() throws RemoteException;

    ITvPipPop getTvPipPop() throws RemoteException;

    ITvMhl getTvMhl() throws RemoteException;

    ITvPvr getTvPvr() throws RemoteException;

    ITvGinga getTvGinga() throws RemoteException;

    ITvParentalControl getTvParentalControl() throws RemoteException;

    abstract class Stub extends Binder implements ITvService {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvService asInterface(IBinder obj) {
            return obj == null ? null : (ITvService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
