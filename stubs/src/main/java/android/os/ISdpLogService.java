/*
 * Stand-in for the OEM framework's AIDL interface android.os.ISdpLogService (the SDP log service's
 * binder). Local binder only: the service is called in-process.
 */
package android.os;

public interface ISdpLogService extends IInterface {
    String DESCRIPTOR = "android.os.ISdpLogService";

    void enqPayload(String payload) throws RemoteException;

    abstract class Stub extends Binder implements ISdpLogService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISdpLogService asInterface(IBinder obj) {
            return obj == null ? null : (ISdpLogService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
