/*
 * Stand-in for the OEM framework's interface of the OEM Wi-Fi service (a local binder; its calls throw nothing).
 */
package com.ixlalor.android.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import java.util.List;

public interface IOpWifiManager extends IInterface {
    String DESCRIPTOR = "com.ixlalor.android.wifi.IOpWifiManager";

    boolean setQPower(boolean enable);

    List<String> getWifiMacFromNvItem();

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOpWifiManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpWifiManager asInterface(IBinder obj) {
            return obj == null ? null : (IOpWifiManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
