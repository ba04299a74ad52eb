package android.sec.enterprise.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the OEM framework's callback of the proxy credentials dialog: it is told whether the
 * credentials the user typed were accepted by the proxy (0) or not (-1). In-process only.
 */
public interface IProxyCredentialsCallback extends IInterface {
    void onAuthenticationResult(int result) throws RemoteException;

    abstract class Stub extends Binder implements IProxyCredentialsCallback {
        public static final String DESCRIPTOR = "android.sec.enterprise.proxy.IProxyCredentialsCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IProxyCredentialsCallback asInterface(IBinder binder) {
            return binder == null ? null : (IProxyCredentialsCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
