/*
 * Stand-in for the OEM framework's AIDL interface android.service.tima.ITimaService (the TIMA
 * trusted-application service, "tima"). Local binder: asInterface hands out the in-process service.
 */
package android.service.tima;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

public interface ITimaService extends IInterface {
    String DESCRIPTOR = "android.service.tima.ITimaService";

    int KeyStore3_init() throws RemoteException;

    int FipsKeyStore3_init(boolean bvalue) throws RemoteException;

    int keystoreInit() throws RemoteException;

    int keystoreShutdown() throws RemoteException;

    String getTimaVersion() throws RemoteException;

    int KeyStore3_put(String alias, byte[] value, int timeStamp, char[] password) throws RemoteException;

    byte[] KeyStore3_get(String alias, char[] password) throws RemoteException;

    boolean KeyStore3_del(String alias, int timeStamp) throws RemoteException;

    boolean KeyStore3_exist(String alias, int timeStamp) throws RemoteException;

    String[] KeyStore3_saw(String alias, int timeStamp) throws RemoteException;

    long KeyStore3_getmtime(String alias) throws RemoteException;

    int FipsKeyStore3_put(String alias, byte[] value, int timeStamp, char[] password) throws RemoteException;

    byte[] FipsKeyStore3_get(String alias, char[] password) throws RemoteException;

    boolean FipsKeyStore3_del(String alias, int timeStamp) throws RemoteException;

    boolean FipsKeyStore3_exist(String alias, int timeStamp) throws RemoteException;

    String[] FipsKeyStore3_saw(String alias, int timeStamp) throws RemoteException;

    long FipsKeyStore3_getmtime(String alias) throws RemoteException;

    int loadTlcServer(String tlcName) throws RemoteException;

    int loadTui() throws RemoteException;

    int unloadTui() throws RemoteException;

    byte[] keystoreRetrieveKey(int keyId) throws RemoteException;

    int keystoreInstallKey(int keyId, byte[] blob) throws RemoteException;

    byte[] launchTui(String packageName, byte[] mimeType, boolean aidRun, int operationMode) throws RemoteException;

    byte[] launchTuiWithSecretId(String packageName, String secretId, byte[] mimeType, boolean aidRun,
            int operationMode) throws RemoteException;

    void DCMSelfCheck() throws RemoteException;

    byte[] attestation(byte[] challenge, int callerUid) throws RemoteException;

    int ccmRegisterForDefaultCertificate(int attestation, String subject, String packageName, boolean mobile)
            throws RemoteException;

    String checkEvent(int opCode, int subCode) throws RemoteException;

    String checkHistory(int opCode, int subCode) throws RemoteException;

    void displayEvent(String message) throws RemoteException;

    byte[] dumpLog() throws RemoteException;

    char[] encryptPassword(String value) throws RemoteException;

    byte[] getDeviceID() throws RemoteException;

    List<String> getEventList(int state) throws RemoteException;

    String getTuiVersion() throws RemoteException;

    void setISLCallback(ITimaISLCallback callback) throws RemoteException;

    byte[] tuiDecryptPinHash(String tuiLayout, byte[] pintext) throws RemoteException;

    byte[] tuiGetCerts() throws RemoteException;

    int tuiInitSecret(byte[] secret, int keyType, int flags, String secretId) throws RemoteException;

    int tuiInitSecretFile(String secretFile, int keyType, int flags, String secretId) throws RemoteException;

    int tuiInitSecretMemoryFile(ParcelFileDescriptor pfd, int totalLength, int keyType, int flags,
            String secretId) throws RemoteException;

    int[] tuiRegAppImage(String secretId, byte[] image) throws RemoteException;

    int[] tuiRegAppImageFile(String packageName, String fileName) throws RemoteException;

    byte[] verifyCertChain(byte[] chain) throws RemoteException;

    /**
     * Unlike a generated AIDL stub, no onTransact is overridden, so transactions coming through
     * the binder are not dispatched to these methods.
     */
    abstract class Stub extends Binder implements ITimaService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITimaService asInterface(IBinder binder) {
            // A binder from another process gives null here, where an AIDL-generated stub would
            // wrap it in a proxy.
            return binder == null ? null : (ITimaService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
