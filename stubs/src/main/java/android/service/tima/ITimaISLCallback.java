/*
 * Stand-in for the OEM framework's AIDL callback android.service.tima.ITimaISLCallback: the
 * integrity service (ISL) that TimaService tells about TIMA violations. Local binder only.
 */
package android.service.tima;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITimaISLCallback extends IInterface {
    String DESCRIPTOR = "android.service.tima.ITimaISLCallback";

    void onTimaViolation(String message) throws RemoteException;

    abstract class Stub extends Binder implements ITimaISLCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITimaISLCallback asInterface(IBinder obj) {
            return obj == null ? null : (ITimaISLCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
