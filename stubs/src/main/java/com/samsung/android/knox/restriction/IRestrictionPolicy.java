/*
 * Binder contract of the restriction policy service. This Stub has no onTransact, unlike an
 * AIDL-generated one, so calls from other processes never reach these methods. Its asInterface
 * returns null for another process's binder instead of wrapping it in a proxy.
 */
package com.samsung.android.knox.restriction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the restriction policy service ("restriction_policy"). In-process only: asInterface hands back the local service object.
 */
public interface IRestrictionPolicy extends IInterface {
    boolean allowSafeMode(ContextInfo cxtInfo, boolean allow) throws RemoteException;

    boolean allowWallpaperChange(ContextInfo cxtInfo, boolean allow) throws RemoteException;

    boolean setLockScreenState(ContextInfo cxtInfo, boolean enable) throws RemoteException;

    boolean isAirplaneModeAllowed(ContextInfo cxtInfo) throws RemoteException;

    boolean isBackupAllowed(ContextInfo cxtInfo, boolean showMsg) throws RemoteException;

    boolean isBluetoothEnabled(ContextInfo cxtInfo, boolean showMsg) throws RemoteException;

    boolean isCellularDataAllowed(ContextInfo cxtInfo) throws RemoteException;

    boolean isDeveloperModeAllowed(ContextInfo cxtInfo) throws RemoteException;

    boolean isHeadphoneEnabled(ContextInfo cxtInfo, boolean showMsg) throws RemoteException;

    boolean isHomeKeyEnabled(ContextInfo cxtInfo) throws RemoteException;

    boolean isLockScreenEnabled(ContextInfo cxtInfo, boolean showMsg) throws RemoteException;

    boolean isPowerOffAllowed(ContextInfo cxtInfo) throws RemoteException;

    boolean isPowerSavingModeAllowed(ContextInfo cxtInfo) throws RemoteException;

    boolean isScreenCaptureEnabled(ContextInfo cxtInfo, boolean showMsg) throws RemoteException;

    boolean isSettingsChangesAllowed(ContextInfo cxtInfo, boolean showMsg) throws RemoteException;

    boolean isStatusBarExpansionAllowed(ContextInfo cxtInfo) throws RemoteException;

    boolean isUsbDebuggingEnabled(ContextInfo cxtInfo) throws RemoteException;

    boolean isUsbMediaPlayerAvailable(ContextInfo cxtInfo, boolean showMsg) throws RemoteException;

    boolean isWiFiEnabled(ContextInfo cxtInfo, boolean showMsg) throws RemoteException;

    boolean setScreenCapture(ContextInfo cxtInfo, boolean allow) throws RemoteException;

    boolean isScreenCaptureEnabledEx(int userId, boolean showMsg) throws RemoteException;

    void onUserMigrated(int userId) throws RemoteException;

    abstract class Stub extends Binder implements IRestrictionPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.restriction.IRestrictionPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRestrictionPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IRestrictionPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
