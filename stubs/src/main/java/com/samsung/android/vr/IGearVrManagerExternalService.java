/*
 * Stand-in for the OEM framework's AIDL interface com.samsung.android.vr.IGearVrManagerExternalService (the signed external VR service app that the Gear VR service binds; not rebuilt here). Local binder: asInterface hands out the object of this process.
 */
package com.samsung.android.vr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.content.ComponentName;
import android.content.Intent;

public interface IGearVrManagerExternalService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.vr.IGearVrManagerExternalService";

    void notifyHmtEventChanged(int event, int userId) throws RemoteException;

    void startWaitActivity(Intent intent, int flag) throws RemoteException;

    void notifyVrActivityFocusChanged(int vrActivityType, ComponentName component, int userId, ComponentName callingPackage) throws RemoteException;

    void setVrMode(boolean on) throws RemoteException;

    void setRelayMode(int mode) throws RemoteException;

    void startVrHome() throws RemoteException;

    void startVrRecents() throws RemoteException;

    boolean setThreadSchedFifo(String tid, int priority, int version, int flag) throws RemoteException;

    int getPowerLevelState() throws RemoteException;

    int[] retrieveEnableFrequencyLevels() throws RemoteException;

    int[] acquireVrClocks(IBinder token, String pkgName, int flags, int clockType, int clockGear) throws RemoteException;

    boolean releaseVrClocks(IBinder token, String reason) throws RemoteException;

    void enforceCallingPermission(int pid, int uid, String permission) throws RemoteException;

    void enforceCallingSelfPermission(String permission) throws RemoteException;

    String getSystemOption(String option) throws RemoteException;

    void setSystemOption(String option, String value) throws RemoteException;

    abstract class Stub extends Binder implements IGearVrManagerExternalService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process has no local interface here, so this gives null, unlike
         * AIDL-generated code, which wraps such a binder in a proxy.
         */
        public static IGearVrManagerExternalService asInterface(IBinder binder) {
            return binder == null ? null : (IGearVrManagerExternalService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
