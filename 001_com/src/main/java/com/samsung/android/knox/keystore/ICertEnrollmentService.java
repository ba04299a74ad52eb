/*
 * Declares the calls a certificate enrolment agent's service answers: enrol, renew and delete a
 * user certificate, query enrolment status, and hooks for keystore unlock and admin removal, most
 * of them carrying the caller's uid. Stub registers an implementation under DESCRIPTOR and
 * asInterface finds it again through queryLocalInterface.
 */
package com.samsung.android.knox.keystore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder contract of a certificate enrolment (CEP) agent's service, bound for the action
 * com.samsung.android.CEP_BIND_<package>; written from its caller, EnterpriseCertEnrollPolicy.
 */
public interface ICertEnrollmentService extends IInterface {
    String enrollUserCertificate(EnrollmentProfile profile, List<String> certificateChain, String userCertificateHash, int callerUid) throws RemoteException;

    String renewUserCertificate(String alias, List<String> certificateChain, int callerUid) throws RemoteException;

    int deleteUserCertificate(String alias, int callerUid) throws RemoteException;

    int getCertEnrollmentStatus(String referenceNumber, int callerUid) throws RemoteException;

    void performKeyStoreUnlockedOperations() throws RemoteException;

    void performPreAdminRemovalOperations(int adminUid) throws RemoteException;

    abstract class Stub extends Binder implements ICertEnrollmentService {
        public static final String DESCRIPTOR = "com.samsung.android.knox.keystore.ICertEnrollmentService";

        /**
         * attachInterface makes this object what queryLocalInterface returns for DESCRIPTOR in
         * this process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICertEnrollmentService asInterface(IBinder binder) {
            // A null binder gives null; otherwise the result is whatever local object was attached
            // under DESCRIPTOR, cast to this interface, and null if none was.
            return binder == null ? null : (ICertEnrollmentService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
