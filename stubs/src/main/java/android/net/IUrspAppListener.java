/*
 * Stand-in for the OEM framework's AIDL interface android.net.IUrspAppListener: an app told which
 * network (net id) its URSP rule type now uses.
 */
package android.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUrspAppListener extends IInterface {
    void onUrspNetIdChanged(int ruleType, int netId) throws RemoteException;

    abstract class Stub extends Binder implements IUrspAppListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
