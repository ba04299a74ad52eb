package com.sec.enterprise.mdm.services.vpn.knoxvpn;

import android.app.enterprise.CertificateInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract of a knox VPN vendor's service (the VPN app the knox VPN engine binds through
 * the action "<vendor package>.BIND_SERVICE"), written from its caller, KnoxVpnEngineService.
 * Connections are the vendor's profiles, given and handed back as their JSON; int results are the
 * vendor's codes (0 success). In-process: asInterface hands back the local object.
 */
public interface IKnoxVpnService extends IInterface {
    int createConnection(String profileJson) throws RemoteException;

    int removeConnection(String profileName) throws RemoteException;

    String getConnection(String profileName) throws RemoteException;

    List<String> getAllConnections() throws RemoteException;

    int startConnection(String profileName) throws RemoteException;

    int stopConnection(String profileName) throws RemoteException;

    int getState(String profileName) throws RemoteException;

    String getErrorString(String profileName) throws RemoteException;

    int setVpnModeOfOperation(String profileName, int mode) throws RemoteException;

    int getVpnModeOfOperation(String profileName) throws RemoteException;

    boolean setUserCertificate(String profileName, byte[] pkcs12, String password) throws RemoteException;

    CertificateInfo getUserCertificate(String profileName) throws RemoteException;

    boolean setCACertificate(String profileName, byte[] certificate) throws RemoteException;

    CertificateInfo getCACertificate(String profileName) throws RemoteException;

    boolean setServerCertValidationUserAcceptanceCriteria(String profileName, boolean enable, List issuers, int timePeriodInMinutes)
            throws RemoteException;

    boolean setAutoRetryOnConnectionError(String profileName, boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements IKnoxVpnService {
        public static final String DESCRIPTOR = "com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IKnoxVpnService asInterface(IBinder binder) {
            return binder == null ? null : (IKnoxVpnService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
