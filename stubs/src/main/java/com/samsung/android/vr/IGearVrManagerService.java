/*
 * Stand-in for the OEM framework's AIDL interface com.samsung.android.vr.IGearVrManagerService (the Gear VR service, "vr"). Local binder: asInterface hands out the object of this process.
 */
package com.samsung.android.vr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

public interface IGearVrManagerService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.vr.IGearVrManagerService";

    boolean isVrMode() throws RemoteException;

    boolean isPersistentVrMode() throws RemoteException;

    boolean isDock() throws RemoteException;

    boolean isMount() throws RemoteException;

    int getDeviceType() throws RemoteException;

    void setVrMode(boolean enabled) throws RemoteException;

    void setPersistentVrMode(boolean enabled) throws RemoteException;

    void setVr2dSurface(Surface surface) throws RemoteException;

    void notifyDeviceEventChanged(int event) throws RemoteException;

    void registerVrStateListener(IGearVrStateCallbacks cb) throws RemoteException;

    void unregisterVrStateListener(IGearVrStateCallbacks cb) throws RemoteException;

    void setSystemMouseControlType(int type) throws RemoteException;

    void setSystemMouseShowMouseEnabled(boolean enabled) throws RemoteException;

    void setReadyForVrMode(boolean ready) throws RemoteException;

    void enforceCallingPermission(int pid, int uid, String permission) throws RemoteException;

    void enforceCallingSelfPermission(String permission) throws RemoteException;

    int setThreadAffinity(int tid, int[] cpus) throws RemoteException;

    boolean setThreadGroup(int tid, int group) throws RemoteException;

    boolean setThreadScheduler(int tid, int policy, int priority) throws RemoteException;

    int[] getThreadId(int pid, String name, int matchingType) throws RemoteException;

    boolean writeSysNode(String node, String value, boolean doNewFileMkDir) throws RemoteException;

    String readSysNode(String node) throws RemoteException;

    boolean removeSysNode(String node) throws RemoteException;

    int setPermissions(String file, int mode, int uid, int gid) throws RemoteException;

    int[] retrieveEnableFrequencyLevels() throws RemoteException;

    int[] acquireVrClocks(IBinder token, String clientName, int cpuLevel, int gpuLevel) throws RemoteException;

    boolean releaseVrClocks(IBinder token, String clientName) throws RemoteException;

    boolean setThreadSchedFifo(String name, int tid, int priority, int scheduleFlags) throws RemoteException;

    int getPowerLevelState() throws RemoteException;

    void setSystemOption(String name, String value) throws RemoteException;

    String getSystemOption(String name) throws RemoteException;

    int getVrSystemUiMode() throws RemoteException;

    int getVrRecentsMode() throws RemoteException;

    void setOverlayRestriction(boolean disable, String[] exemptedPackages, int userId) throws RemoteException;

    void setHomeKeyBlocked(boolean blocked) throws RemoteException;

    /**
     * No onTransact is defined, so calls from other processes reach none of these methods, unlike
     * an AIDL-generated Stub, which unpacks and dispatches them.
     */
    abstract class Stub extends Binder implements IGearVrManagerService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process has no local interface here, so this gives null, unlike
         * AIDL-generated code, which wraps such a binder in a proxy.
         */
        public static IGearVrManagerService asInterface(IBinder binder) {
            return binder == null ? null : (IGearVrManagerService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
