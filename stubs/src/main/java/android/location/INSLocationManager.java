/*
 * Stand-in for the OEM framework's AIDL interface android.location.INSLocationManager (the NS-FLP
 * package's location manager binder). Local binder only.
 */
package android.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface INSLocationManager extends IInterface {
    String DESCRIPTOR = "android.location.INSLocationManager";

    /** The apps using GPS now, by package. */
    Map getGPSUsingApps() throws RemoteException;

    abstract class Stub extends Binder implements INSLocationManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INSLocationManager asInterface(IBinder obj) {
            return obj == null ? null : (INSLocationManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
