/*
 * Stand-in for the OEM framework's AIDL interface android.service.tima.IPKMService (periodic
 * kernel measurement). Local binder only: the service is called in-process.
 */
package android.service.tima;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

public interface IPKMService extends IInterface {
    String DESCRIPTOR = "android.service.tima.IPKMService";

    String checkEvent();

    List<String> getEventList(int maxCount);

    abstract class Stub extends Binder implements IPKMService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPKMService asInterface(IBinder obj) {
            return obj == null ? null : (IPKMService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
