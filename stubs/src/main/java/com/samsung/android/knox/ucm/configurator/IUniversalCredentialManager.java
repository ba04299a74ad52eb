/*
 * Stub has no onTransact, unlike an AIDL-generated stub, so remote calls never reach these
 * methods, and asInterface gives null for a remote binder.
 */
package com.samsung.android.knox.ucm.configurator;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import java.util.List;

/**
 * Stand-in for the knox framework's binder contract of the universal credential manager
 * ("knox_ucsm_policy"), the members its callers use. In-process only.
 */
public interface IUniversalCredentialManager extends IInterface {
    String[] getAliases(ContextInfo contextInfo, CredentialStorage storage) throws RemoteException;

    List<AppIdentity> getPackagesFromWhiteList(ContextInfo contextInfo, CredentialStorage storage, Bundle bundle) throws RemoteException;

    boolean isCredentialStorageManaged(ContextInfo contextInfo, CredentialStorage storage) throws RemoteException;

    boolean isCallerDelegated(ContextInfo contextInfo, CredentialStorage storage, int accessType) throws RemoteException;

    abstract class Stub extends Binder implements IUniversalCredentialManager {
        public static final String DESCRIPTOR = "com.samsung.android.knox.ucm.configurator.IUniversalCredentialManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUniversalCredentialManager asInterface(IBinder binder) {
            return binder == null ? null : (IUniversalCredentialManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
