package com.samsung.android.knox.bluetooth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;
import java.util.List;

/**
 * Stand-in for the knox framework's binder contract of the Bluetooth secure mode policy. In-process only: asInterface hands back the local service object.
 */
public interface IBluetoothSecureModePolicy extends IInterface {
    boolean enableSecureMode(ContextInfo cxtInfo, BluetoothSecureModeConfig config, List<BluetoothSecureModeWhitelistConfig> whiteList) throws RemoteException;

    boolean disableSecureMode(ContextInfo cxtInfo) throws RemoteException;

    boolean isSecureModeEnabled(ContextInfo cxtInfo) throws RemoteException;

    BluetoothSecureModeConfig getSecureModeConfiguration(ContextInfo cxtInfo) throws RemoteException;

    boolean enableDeviceWhiteList(ContextInfo cxtInfo, boolean enable) throws RemoteException;

    boolean isDeviceWhiteListEnabled(ContextInfo cxtInfo) throws RemoteException;

    boolean addBluetoothDevicesToWhiteList(ContextInfo cxtInfo, List<BluetoothSecureModeWhitelistConfig> whiteList) throws RemoteException;

    boolean removeBluetoothDevicesFromWhiteList(ContextInfo cxtInfo, List<BluetoothSecureModeWhitelistConfig> whiteList) throws RemoteException;

    List<BluetoothSecureModeWhitelistConfig> getBluetoothDevicesFromWhiteList(ContextInfo cxtInfo) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact override and no Proxy, so
     * transactions never reach these methods, and a binder from another process gives null.
     */
    abstract class Stub extends Binder implements IBluetoothSecureModePolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.bluetooth.IBluetoothSecureModePolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluetoothSecureModePolicy asInterface(IBinder binder) {
            return binder == null ? null : (IBluetoothSecureModePolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
