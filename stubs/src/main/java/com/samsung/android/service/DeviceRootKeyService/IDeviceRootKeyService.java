/*
 * Stand-in for the OEM framework's AIDL interface IDeviceRootKeyService (the device root key
 * service's binder, "DeviceRootKeyService"). Local binder only: the service is called in-process.
 */
package com.samsung.android.service.DeviceRootKeyService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDeviceRootKeyService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.service.DeviceRootKeyService.IDeviceRootKeyService";

    boolean isExistDeviceRootKey(int keyType);

    String getDeviceRootKeyUID(int keyType);

    byte[] getDeviceRootKeyCertificate(int keyType);

    byte[] createServiceKeySession(String serviceName, int keyType, Tlv tlv);

    int releaseServiceKeySession();

    byte[] doSelfTestProvServiceBlob(String serviceName, int keyType, Tlv tlv);

    byte[] getDeviceInfo();

    boolean isServiceReady();

    boolean isDrkServiceReady();

    int setDeviceRootKey(byte[] drkBlob);

    abstract class Stub extends Binder implements IDeviceRootKeyService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceRootKeyService asInterface(IBinder obj) {
            // A binder without a local interface for this descriptor gives null here, where
            // AIDL-generated code would wrap it in a remote proxy.
            return obj == null ? null : (IDeviceRootKeyService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
