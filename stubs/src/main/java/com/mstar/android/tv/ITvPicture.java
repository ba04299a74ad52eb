/*
 * Stand-in for ITvPicture, the TV-chip vendor's binder interface of the TV picture (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITvPicture extends IInterface {
    int getPictureModeIdx() throws RemoteException;

    boolean setPictureModeIdx(int index) throws RemoteException;

    int getVideoArc() throws RemoteException;

    boolean setVideoArc(int arc) throws RemoteException;

    abstract class Stub extends Binder implements ITvPicture {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvPicture";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvPicture asInterface(IBinder obj) {
            return obj == null ? null : (ITvPicture) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
