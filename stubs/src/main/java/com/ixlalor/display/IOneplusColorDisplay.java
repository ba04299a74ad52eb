/*
 * Stand-in for the OEM framework's binder interface of the "oneplus_colordisplay_service" system service.
 */
package com.ixlalor.display;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Adds the colour display service's binder calls to its client calls. asInterface gives null for a
 * binder from another process, where an AIDL-generated Stub returns a proxy.
 */
public interface IOneplusColorDisplay extends IInterface, IOneplusColorDisplayManager {
    String DESCRIPTOR = "com.ixlalor.display.IOneplusColorDisplay";

    void setColorTemperature() throws RemoteException;

    void setNightBrightness() throws RemoteException;

    void screenColorModeChange() throws RemoteException;

    void screenStateChange(int state) throws RemoteException;

    void onDCEnable() throws RemoteException;

    void notifySetUp(int userId) throws RemoteException;

    void recoverOneplusColorMatrix() throws RemoteException;

    void setCustomColorTemperature() throws RemoteException;

    void disablelightSensor() throws RemoteException;

    void updateAutoAssertiveDisplayStatus(boolean switchStatus) throws RemoteException;

    void setColorGamutMode(int scenario, boolean immediate) throws RemoteException;

    void setMediaCodecState(boolean on) throws RemoteException;

    void notifyCameraStatus(boolean activeCamera) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOneplusColorDisplay {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOneplusColorDisplay asInterface(IBinder obj) {
            return obj == null ? null : (IOneplusColorDisplay) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
