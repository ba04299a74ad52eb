/*
 * Stand-in for the OEM framework's AIDL interface android.net.IUrspConnectionListener: told when the
 * network that a URSP rule type requested comes or goes.
 */
package android.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUrspConnectionListener extends IInterface {
    void onDataConnectionStateChanged(int ruleType, int netId, Network network) throws RemoteException;

    abstract class Stub extends Binder implements IUrspConnectionListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
