/*
 * Stand-in for the OEM framework's binder interface of the "OnePlusExService" system service.
 */
package com.ixlalor.os;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.Map;

/**
 * Declares the service's binder calls. asInterface yields null for a binder from another process,
 * where an AIDL-generated Stub returns a proxy.
 */
public interface IOnePlusExService extends IInterface {
    String DESCRIPTOR = "com.ixlalor.os.IOnePlusExService";

    void monitorSceneChanging(boolean enabled) throws RemoteException;

    void startApkInstall(String vendorName) throws RemoteException;

    void dumpLightBugreport(String tag) throws RemoteException;

    void updateUserVibratorSceneIds(Map scendIdMaps, int userId) throws RemoteException;

    int getUserVibratorSceneId(Uri ringtoneUri, int userId) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOnePlusExService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnePlusExService asInterface(IBinder obj) {
            return obj == null ? null : (IOnePlusExService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
