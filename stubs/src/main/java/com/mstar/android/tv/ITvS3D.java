/*
 * Stand-in for ITvS3D, the TV-chip vendor's binder interface of 3D (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITvS3D extends IInterface {
    boolean setSelfAdaptiveDetect(int selfAdaptiveDetect) throws RemoteException;

    int getSelfAdaptiveDetect() throws RemoteException;

    boolean setDisplayFormat(int displayFormat) throws RemoteException;

    int getDisplayFormat() throws RemoteException;

    boolean set3DTo2D(int displayMode) throws RemoteException;

    int getDisplay3DTo2DMode() throws RemoteException;

    boolean set3DDepthMode(int mode3dDepth) throws RemoteException;

    int get3DDepthMode() throws RemoteException;

    boolean set3DOffsetMode(int mode3dOffset) throws RemoteException;

    int get3DOffsetMode() throws RemoteException;

    boolean setAutoStartMode(int autoStartMode) throws RemoteException;

    int getAutoStartMode() throws RemoteException;

    boolean set3DOutputAspectMode(int outputAspectMode) throws RemoteException;

    int get3DOutputAspectMode() throws RemoteException;

    boolean setLrViewSwitch(int LrViewSwitchMode) throws RemoteException;

    int getLrViewSwitch() throws RemoteException;

    void setDisplayFormatForUI(int threedDisplayFormatIdx) throws RemoteException;

    abstract class Stub extends Binder implements ITvS3D {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvS3D";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvS3D asInterface(IBinder obj) {
            return obj == null ? null : (ITvS3D) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
