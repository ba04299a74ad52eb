/*
 * Stand-in for the OEM framework's binder interface of the "powercontrol" system service.
 */
package com.ixlalor.android.power;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpPowerController extends IInterface {
    String DESCRIPTOR = "com.ixlalor.android.power.IOpPowerController";

    boolean isIndiaRegion() throws RemoteException;

    boolean isChinaRegion() throws RemoteException;

    boolean isAggressive() throws RemoteException;

    boolean isInDeepIdle() throws RemoteException;

    boolean isInSleep() throws RemoteException;

    boolean isInDeepSleep() throws RemoteException;

    void shutdown() throws RemoteException;

    void notifyScreenState(int state) throws RemoteException;

    void setDozeState(int state) throws RemoteException;

    void noteCameraOn(boolean on) throws RemoteException;

    void acquireNetworkTemp() throws RemoteException;

    void inform1stLightIdle() throws RemoteException;

    void informDeviceActive() throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOpPowerController {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpPowerController asInterface(IBinder obj) {
            // A remote binder gives null here, unlike a generated AIDL Stub, which wraps it in a
            // Proxy; without onTransact, remote calls are not dispatched.
            return obj == null ? null : (IOpPowerController) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
