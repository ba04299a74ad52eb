/*
 * Declares three policy calls keyed by a ContextInfo: list the KeyChain-marked aliases, list all
 * certificate aliases, and delete a certificate by alias.
 */
package com.samsung.android.knox.keystore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;
import java.util.List;

/**
 * Binder contract of the client certificate manager policy ("knox_ccm_policy"), written from its
 * callers. In-process: asInterface hands back the local service object.
 */
public interface IClientCertificateManager extends IInterface {
    List<String> getKeyChainMarkedAliases(ContextInfo contextInfo) throws RemoteException;

    List<String> getCertificateAliases(ContextInfo contextInfo) throws RemoteException;

    boolean deleteCertificate(ContextInfo contextInfo, String alias) throws RemoteException;

    abstract class Stub extends Binder implements IClientCertificateManager {
        public static final String DESCRIPTOR = "com.samsung.android.knox.keystore.IClientCertificateManager";

        /**
         * Registering under DESCRIPTOR is what lets asInterface find this object again.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IClientCertificateManager asInterface(IBinder binder) {
            // No parceling happens here: the result is the local object attached under DESCRIPTOR,
            // cast to this interface, or null for a null binder or when none is attached.
            return binder == null ? null : (IClientCertificateManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
