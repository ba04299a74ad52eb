/*
 * Stand-in for the OEM framework's binder interface of the "op_iris_service" system service.
 */
package com.ixlalor.iris;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.Map;

/**
 * Adds the iris display service's binder calls to its client call. asInterface yields null for a
 * binder from another process, whereas an AIDL-generated Stub wraps that binder in a proxy.
 */
public interface IOnePlusIris extends IInterface, IOneplusIrisManager {
    String DESCRIPTOR = "com.ixlalor.iris.IOnePlusIris";

    void onBootComplete() throws RemoteException;

    int getIrisCommand(int type) throws RemoteException;

    void setIrisCommand(String cmd) throws RemoteException;

    void prepareDisplayModeChange(OpIrisWindowInfo windowInfo) throws RemoteException;

    void postDisplayModeChange(int modeId) throws RemoteException;

    void notifyRecentAnimatorStatus(boolean isAnimating) throws RemoteException;

    void userSwitch(int userId) throws RemoteException;

    Map<String, String> getMemcRateMap() throws RemoteException;

    Map<String, String> getMemcAppTypeMap() throws RemoteException;

    String getUrl() throws RemoteException;

    void screenStateChange(int state) throws RemoteException;

    void setColorTemperatureMode(int mode) throws RemoteException;

    int getColorTemperatureMode() throws RemoteException;

    void setManualColorTemperature(int value) throws RemoteException;

    void setAutoColorTemperature(int value) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOnePlusIris {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnePlusIris asInterface(IBinder obj) {
            return obj == null ? null : (IOnePlusIris) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
