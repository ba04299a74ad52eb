package com.samsung.android.knox;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the knox framework's binder contract of the enterprise device manager service
 * ("enterprise_policy"): the admin registry and its permission checks. In-process only: asInterface
 * hands back the local service object.
 */
public interface IEnterpriseDeviceManager extends IInterface {
    ContextInfo enforceActiveAdminPermission(List<String> permissions) throws RemoteException;

    ContextInfo enforceActiveAdminPermissionByContext(ContextInfo ctx, List<String> permissions) throws RemoteException;

    ContextInfo enforceOwnerOnlyAndActiveAdminPermission(ContextInfo ctx, List<String> permissions) throws RemoteException;

    ContextInfo enforcePermissionByContext(ContextInfo ctx, List<String> permissions) throws RemoteException;

    ContextInfo enforceOwnerOnlyPermissionByContext(ContextInfo ctx, List<String> permissions) throws RemoteException;

    ContextInfo getAdminContextIfCallerInCertWhiteList(List<String> permissions) throws RemoteException;

    List<ComponentName> getActiveAdmins(int userId) throws RemoteException;

    boolean activateAdminForUser(ComponentName admin, boolean active, int userId) throws RemoteException;

    boolean removeActiveAdmin(ComponentName admin, int userId) throws RemoteException;

    /** The container agent moves an old container admin's password policy (ecpp.enterprise.db) onto the user. */
    boolean migrateEcppDB(ComponentName admin, int userId, long version) throws RemoteException;

    /** The container agent moves the old container admin's policies onto the user's admin; the new admin uid, -1 on failure. */
    long migrateEnterpriseDB(int newUserId, boolean migrateRestriction) throws RemoteException;

    /** The container agent moves the old container's disabled applications; then the old container's rows go. */
    boolean migrateApplicationDisablePolicy(int newUserId) throws RemoteException;

    /** The container agent holds policy delivery off while it migrates (true), or lets it go on. */
    boolean blockAdminToReceivePolicy(boolean block) throws RemoteException;

    boolean getEnterpriseMigrationResult() throws RemoteException;

    abstract class Stub extends Binder implements IEnterpriseDeviceManager {
        public static final String DESCRIPTOR = "com.samsung.android.knox.IEnterpriseDeviceManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEnterpriseDeviceManager asInterface(IBinder binder) {
            return binder == null ? null : (IEnterpriseDeviceManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
