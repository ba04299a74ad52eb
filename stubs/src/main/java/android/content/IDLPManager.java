/*
 * Stand-in for the OEM framework's AIDL interface android.content.IDLPManager (the DLP service's
 * binder, "dlp"). Local binder only: the service is called in-process.
 */
package android.content;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDLPManager extends IInterface {
    String DESCRIPTOR = "android.content.IDLPManager";

    boolean lockDLP(int containerId);

    boolean unlockDLP(int containerId);

    boolean setDLPExpiry(int containerId, int expiryTime);

    boolean setDLPExtensions(int containerId, String extension);

    boolean setFbe();

    boolean isFbeEnabled();

    abstract class Stub extends Binder implements IDLPManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDLPManager asInterface(IBinder obj) {
            return obj == null ? null : (IDLPManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
