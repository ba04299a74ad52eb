/*
 * Stand-in for the OEM framework's AIDL interface android.content.pm.IPersonaFileHandler (the knox
 * container storage handler's binder). Local binder only: the service is called in-process.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPersonaFileHandler extends IInterface {
    String DESCRIPTOR = "android.content.pm.IPersonaFileHandler";

    boolean createPartition(int containerId, String secret, boolean timaEnabled, int keyId) throws RemoteException;

    boolean removePartition(int containerId, boolean timaEnabled, int keyId) throws RemoteException;

    boolean changeEncryptionKey(int containerId, String newSecret, String previousSecret, boolean timaEnabled, int type)
            throws RemoteException;

    boolean clearLegacyEncryptionKey(int containerId, boolean timaEnabled, int keyId) throws RemoteException;

    boolean mount(int containerId, String secret, boolean timaEnabled, int keyId) throws RemoteException;

    boolean mountFS(int containerId, String secret, boolean timaEnabled, int keyId, boolean clearSecret, int storageType)
            throws RemoteException;

    boolean unmount(int containerId) throws RemoteException;

    boolean unmount(int containerId, int storageType) throws RemoteException;

    boolean isEncrypted(int containerId) throws RemoteException;

    boolean isMounted(int containerId) throws RemoteException;

    boolean isTimaAvailable() throws RemoteException;

    void checkStoreDeKey(int containerId) throws RemoteException;

    /**
     * With no onTransact override, unlike a generated stub, incoming binder transactions never
     * reach these methods.
     */
    abstract class Stub extends Binder implements IPersonaFileHandler {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Unlike an AIDL-generated asInterface, which wraps a remote binder in a proxy, this
         * returns null for any binder that holds no local IPersonaFileHandler.
         */
        public static IPersonaFileHandler asInterface(IBinder obj) {
            return obj == null ? null : (IPersonaFileHandler) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
