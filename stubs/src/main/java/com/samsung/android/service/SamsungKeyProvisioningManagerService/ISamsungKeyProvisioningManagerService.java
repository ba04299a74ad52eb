/*
 * Stand-in for the OEM framework's AIDL interface ISamsungKeyProvisioningManagerService (the key
 * provisioning service's binder). Local binder only: the service is called in-process.
 */
package com.samsung.android.service.SamsungKeyProvisioningManagerService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISamsungKeyProvisioningManagerService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.service.SamsungKeyProvisioningManagerService.ISamsungKeyProvisioningManagerService";

    int create_keySession(byte keyType, String location, byte[] keyAlias, byte keyVerificationMethod);

    void generate_serviceKey();

    int get_keyUid(byte dest, byte keyType, String keyAlias, byte[] issuerName);

    int release_keySession();

    int set_otaServer(String otaServer, String pathName);

    int verify_key(byte dest, byte keyType, String keyAlias);

    int write_key(byte dest, byte keyType, String keyAlias, byte[] certificateChain, byte keyVerificationMethod);

    abstract class Stub extends Binder implements ISamsungKeyProvisioningManagerService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISamsungKeyProvisioningManagerService asInterface(IBinder obj) {
            // A binder from another process gives null here (queryLocalInterface finds nothing),
            // unlike an AIDL-generated Stub, which wraps it in a proxy.
            return obj == null ? null : (ISamsungKeyProvisioningManagerService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
