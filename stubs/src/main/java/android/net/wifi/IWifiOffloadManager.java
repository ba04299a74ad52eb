/*
 * Stand-in for the OEM framework's AIDL interface android.net.wifi.IWifiOffloadManager (the Wi-Fi
 * offload service's binder). Local binder: callers in this process get the service itself.
 */
package android.net.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IWifiOffloadManager extends IInterface {
    String DESCRIPTOR = "android.net.wifi.IWifiOffloadManager";

    void checkAppForWiFiOffloading(String packageName);

    void checkAppNeedsMoveToFront(int taskId);

    abstract class Stub extends Binder implements IWifiOffloadManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWifiOffloadManager asInterface(IBinder binder) {
            return binder == null ? null : (IWifiOffloadManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
