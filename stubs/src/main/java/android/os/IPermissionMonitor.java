/*
 * Stand-in for the OEM framework's AIDL interface android.os.IPermissionMonitor
 * (the app permission monitor, "permission.monitor", an OEM service not rebuilt here). Local binder:
 * asInterface hands out what is registered in this process, or null.
 */
package android.os;

public interface IPermissionMonitor extends IInterface {
    String DESCRIPTOR = "android.os.IPermissionMonitor";

    void sendAPMNotification(int uid, int pid, int flag) throws RemoteException;

    abstract class Stub extends Binder implements IPermissionMonitor {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPermissionMonitor asInterface(IBinder binder) {
            return binder == null ? null : (IPermissionMonitor) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
