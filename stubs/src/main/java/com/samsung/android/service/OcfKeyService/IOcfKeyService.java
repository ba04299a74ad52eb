/*
 * Stand-in for the OEM framework's AIDL interface
 * com.samsung.android.service.OcfKeyService.IOcfKeyService (the OCF key service's binder).
 * Local binder only: the service is called in-process.
 */
package com.samsung.android.service.OcfKeyService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOcfKeyService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.service.OcfKeyService.IOcfKeyService";

    int initializeTA();

    int finalizeTA();

    int installCertificateChain(byte[] certificateChain);

    int getCertificateChain(int index, byte[] certificateBytes);

    int getInstalledKeyStatus(int index);

    int sign(int type, int hash, byte[] message, byte[] signResult);

    abstract class Stub extends Binder implements IOcfKeyService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOcfKeyService asInterface(IBinder obj) {
            // A binder from another process gives null here, unlike an AIDL-generated Stub, which
            // wraps it in a proxy.
            return obj == null ? null : (IOcfKeyService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
