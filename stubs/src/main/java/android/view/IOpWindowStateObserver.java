/*
 * Stand-in for the OEM framework's binder interface of a window state observer, which apps hand to
 * the "oneplus_windowmanagerservice" service.
 */
package android.view;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpWindowStateObserver extends IInterface {
    String DESCRIPTOR = "android.view.IOpWindowStateObserver";

    void onWindowStateChange(Bundle winStateInfo) throws RemoteException;

    /** The observer side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOpWindowStateObserver {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpWindowStateObserver asInterface(IBinder obj) {
            return obj == null ? null : (IOpWindowStateObserver) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
