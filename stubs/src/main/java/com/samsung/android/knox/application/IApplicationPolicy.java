package com.samsung.android.knox.application;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import java.util.List;

/**
 * Stand-in for the knox framework's binder contract of the application policy service ("application_policy"). In-process only: asInterface hands back the local service object.
 */
public interface IApplicationPolicy extends IInterface {
    int applyRuntimePermissions(ContextInfo cxtInfo, AppIdentity appIdentity, List<String> permissions, int state) throws RemoteException;

    Bundle getApplicationRestrictions(ContextInfo cxtInfo, ComponentName admin, String packageName) throws RemoteException;

    boolean removePackagesFromDisableClipboardBlackList(ContextInfo cxtInfo, List<String> packageList) throws RemoteException;

    boolean getApplicationStateEnabled(ContextInfo cxtInfo, String packageName) throws RemoteException;

    boolean setDisableApplication(ContextInfo cxtInfo, String packageName) throws RemoteException;

    boolean setEnableApplication(ContextInfo cxtInfo, String packageName) throws RemoteException;

    boolean setApplicationUninstallationDisabled(ContextInfo cxtInfo, String packageName, boolean disable) throws RemoteException;

    boolean setApplicationState(ContextInfo cxtInfo, String packageName, boolean enable) throws RemoteException;

    List<String> getPackagesFromClearDataBlackList(ContextInfo cxtInfo) throws RemoteException;

    boolean addPackagesToClearDataBlackList(ContextInfo cxtInfo, List<String> packageList) throws RemoteException;

    List<String> getPackagesFromClearDataWhiteList(ContextInfo cxtInfo) throws RemoteException;

    boolean addPackagesToClearDataWhiteList(ContextInfo cxtInfo, List<String> packageList) throws RemoteException;

    List<String> getPackagesFromClearCacheBlackList(ContextInfo cxtInfo) throws RemoteException;

    boolean addPackagesToClearCacheBlackList(ContextInfo cxtInfo, List<String> packageList) throws RemoteException;

    List<String> getPackagesFromClearCacheWhiteList(ContextInfo cxtInfo) throws RemoteException;

    boolean addPackagesToClearCacheWhiteList(ContextInfo cxtInfo, List<String> packageList) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact override and no Proxy, so incoming
     * transactions never reach these methods, and asInterface gives null for a binder from another
     * process.
     */
    abstract class Stub extends Binder implements IApplicationPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.application.IApplicationPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IApplicationPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IApplicationPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
