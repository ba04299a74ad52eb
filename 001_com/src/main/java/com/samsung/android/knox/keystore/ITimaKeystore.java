/*
 * Declares the TIMA keystore policy calls and a Stub base that a service extends. Eight calls take
 * the caller's ContextInfo; the other three take a pid and uid, a password string, or a type, id
 * and Bundle. The Stub registers itself under DESCRIPTOR, and asInterface finds it again only
 * through that local registration.
 */
package com.samsung.android.knox.keystore;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Binder contract of the TIMA keystore policy ("knox_timakeystore_policy"), written from its
 * server, TimaKeystoreService. In-process: asInterface hands back the local service object.
 */
public interface ITimaKeystore extends IInterface {
    boolean enableTimaKeystore(ContextInfo contextInfo, boolean enable) throws RemoteException;

    boolean isTimaKeystoreEnabled(ContextInfo contextInfo) throws RemoteException;

    boolean isTimaKeystoreEnabledInternal(ContextInfo contextInfo) throws RemoteException;

    boolean isTimaKeystoreEnabledInDB(ContextInfo contextInfo) throws RemoteException;

    boolean isTimaKeystoreEnabledInDBPerApp(ContextInfo contextInfo) throws RemoteException;

    boolean enableTimaKeystorePerApp(ContextInfo contextInfo, boolean enable) throws RemoteException;

    boolean isTimaKeystoreEnabledForPackage(ContextInfo contextInfo, String packageName) throws RemoteException;

    boolean isTimaKeyStoreDefaultForContainer(ContextInfo contextInfo) throws RemoteException;

    /**
     * Unlike the policy calls above, this one names the caller by raw pid and uid instead of a
     * ContextInfo.
     */
    boolean isTimaKeystoreEnabledForUKS(int pid, int uid) throws RemoteException;

    char[] encryptPassword(String password) throws RemoteException;

    Bundle getContainerAdminDetails(int type, int id, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements ITimaKeystore {
        public static final String DESCRIPTOR = "com.samsung.android.knox.keystore.ITimaKeystore";

        public Stub() {
            // Registers this object under DESCRIPTOR; without this call, queryLocalInterface in
            // asInterface would find nothing, even in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITimaKeystore asInterface(IBinder binder) {
            // A null binder gives null. queryLocalInterface returns the object only when the
            // binder lives in this process, so a binder from another process also gives null,
            // because no proxy class exists here.
            return binder == null ? null : (ITimaKeystore) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
