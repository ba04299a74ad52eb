/*
 * Declares the certificate enrolment policy calls: activating and checking an agent package,
 * enrolling, renewing and deleting a user certificate through that package, polling enrolment
 * status by reference number, and a notice that a container's user keystore is unlocked. Each call
 * but the last takes the caller's ContextInfo and the agent's package name.
 */
package com.samsung.android.knox.keystore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;
import java.util.List;

/**
 * Binder contract of the certificate enrolment policy ("certenroll_policy"), written from its
 * server, EnterpriseCertEnrollPolicy. In-process: asInterface hands back the local service object.
 */
public interface IEnterpriseCertEnrollPolicy extends IInterface {
    int activateEnrollCertService(ContextInfo contextInfo, String packageName) throws RemoteException;

    boolean isEnrollCertServiceActivated(ContextInfo contextInfo, String packageName) throws RemoteException;

    /**
     * Unlike ICertEnrollmentService.enrollUserCertificate, this call takes the ContextInfo and
     * agent package and has no explicit callerUid.
     */
    String enrollUserCertificate(ContextInfo contextInfo, String packageName, EnrollmentProfile profile, List<String> certificateChain, String userCertificateHash) throws RemoteException;

    String renewUserCertificate(ContextInfo contextInfo, String packageName, String alias, List<String> certificateChain) throws RemoteException;

    int deleteUserCertificate(ContextInfo contextInfo, String packageName, String alias) throws RemoteException;

    int getCertEnrollmentStatus(ContextInfo contextInfo, String packageName, String referenceNumber) throws RemoteException;

    void notifyUserKeystoreUnlocked(int containerId) throws RemoteException;

    abstract class Stub extends Binder implements IEnterpriseCertEnrollPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.keystore.IEnterpriseCertEnrollPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEnterpriseCertEnrollPolicy asInterface(IBinder binder) {
            // Gives null for a null binder and otherwise the local object attached under
            // DESCRIPTOR, cast to this interface.
            return binder == null ? null : (IEnterpriseCertEnrollPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
