/*
 * Declares the smart card e-mail policy calls, each of which takes the caller's ContextInfo, and
 * all but isAuthenticationEnabled are keyed by e-mail address. Stub registers itself under
 * DESCRIPTOR so that a lookup on the same binder finds it.
 */
package com.sec.enterprise.knox.smartcard.policy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * The binder contract of the smart card e-mail policy ("smartcard_email_policy"). In-process only: asInterface hands back the local service object.
 */
public interface ISmartCardEmailPolicy extends IInterface {
    String getSMIMEEncryptionCertificate(ContextInfo contextInfo, String emailAddress) throws RemoteException;

    String getSMIMESignatureCertificate(ContextInfo contextInfo, String emailAddress) throws RemoteException;

    boolean isAuthenticationEnabled(ContextInfo contextInfo) throws RemoteException;

    boolean isCredentialRequired(ContextInfo contextInfo, String emailAddress) throws RemoteException;

    boolean removeSMIMEEncryptionCertificate(ContextInfo contextInfo, String emailAddress) throws RemoteException;

    boolean removeSMIMESignatureCertificate(ContextInfo contextInfo, String emailAddress) throws RemoteException;

    boolean requireCredentials(ContextInfo contextInfo, String emailAddress, boolean required) throws RemoteException;

    boolean setForceSMIMEEncryptionCertificate(ContextInfo contextInfo, String emailAddress, String aliasName) throws RemoteException;

    boolean setForceSMIMESignatureCertificate(ContextInfo contextInfo, String emailAddress, String aliasName) throws RemoteException;

    abstract class Stub extends Binder implements ISmartCardEmailPolicy {
        /**
         * asInterface looks the binder up by this string, so it must equal the one attachInterface
         * registers.
         */
        public static final String DESCRIPTOR = "com.sec.enterprise.knox.smartcard.policy.ISmartCardEmailPolicy";

        public Stub() {
            // After this, queryLocalInterface on this binder with DESCRIPTOR returns this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmartCardEmailPolicy asInterface(IBinder binder) {
            // For a binder from another process, or one under a different descriptor,
            // queryLocalInterface returns null, so this returns null too and never builds a proxy.
            return binder == null ? null : (ISmartCardEmailPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder object.
            return this;
        }
    }
}
