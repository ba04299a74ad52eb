/*
 * Stand-in for the knox SDK's AIDL interface com.samsung.android.knox.seams.ISEAMS (the SEAMS and
 * app permission monitor service's binder, "SEAMService"). Local binder only: the service is called
 * in-process.
 */
package com.samsung.android.knox.seams;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;

import java.util.List;

/**
 * Methods here declare no RemoteException, unlike AIDL-generated interfaces, and Stub defines no
 * onTransact, so transactions from another process are not dispatched to these methods.
 */
public interface ISEAMS extends IInterface {
    String DESCRIPTOR = "com.samsung.android.knox.seams.ISEAMS";

    boolean APMSwitchChanged(int userId, boolean bEnabled);

    int activateDomain(boolean flag);

    int addAppToAPMWhiteList(ContextInfo ctx, List<AppIdentity> lstAppInfo);

    int addAppToContainer(String packageName, String[] signatures, int fromContainerID, int toContainerID);

    int addAppToWhitelist(int containerId, String packageName, String[] signatures, int typeId);

    int changeAppDomain(String pkgName, int containerID, String filePathUri, boolean fromContainer);

    int clearWhitelist(int containerId, int typeId);

    int createSEContainer();

    int deActivateDomain();

    String getAMSLog(ContextInfo ctx);

    int getAMSLogLevel(ContextInfo ctx);

    int getAMSMode(ContextInfo ctx);

    int getAPMStatus(ContextInfo ctx, int userId);

    int getAPMStatusAsUser(int userId);

    List<AppIdentity> getAPMWhiteList(ContextInfo ctx);

    String getAVCLog(ContextInfo ctx);

    int getActivationStatus();

    String getDataType(ContextInfo ctx, String packageName, int callingUid);

    String getDomain(ContextInfo ctx, String packageName, int callingUid);

    String[] getPackageNamesFromSEContainer(int containerID, int callingPid);

    String[] getPackagesFromWhitelist(int containerId, int typeId);

    String getSEAMSLog(ContextInfo ctx);

    int getSEContainerClipboardMode(int containerID);

    int[] getSEContainerIDs();

    int[] getSEContainerIDsFromPackageName(String packageName, int containerID);

    int getSELinuxMode(ContextInfo ctx);

    String getSepolicyVersion(ContextInfo ctx);

    String getSignatureFromCertificate(byte[] certificate);

    String getSignatureFromMac(String packageName);

    String getSignatureFromPackage(String packageName);

    int hasKnoxContainers();

    int hasSEContainers();

    boolean isAPMEnabled(int userId);

    int isAPMWhiteListAPP(String appPackageName);

    int isAuthorized(int pid, int uid, String module, String api);

    int isSEAndroidLogDumpStateInclude(ContextInfo ctx);

    int isSEPolicyAutoUpdateEnabled(ContextInfo ctx);

    int isWhitelistApp(int containerId, String packageName, int typeId);

    int loadContainerSetting(String containerSettingPath);

    int relabelAppDir(String packageName);

    int relabelData(ContextInfo ctx);

    int removeAppFromAPMWhiteList(ContextInfo ctx, List<AppIdentity> lstAppInfo);

    int removeAppFromContainer(String packageName, String[] signatures, int fromContainerID, int toContainerID);

    int removeAppFromWhitelist(int containerId, String packageName, int typeId);

    int removeSEContainer(int containerID);

    int setAMSLogLevel(ContextInfo ctx, int verboseLevel);

    int setAPMStatus(ContextInfo ctx, int status);

    void setAPMStatusAsUser(int userId, int status);

    int setSEAndroidLogDumpStateInclude(ContextInfo ctx, boolean status);

    int setSEContainerClipboardMode(int containerID, int mode);

    abstract class Stub extends Binder implements ISEAMS {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process has no local interface, so this returns null for it, where
         * an AIDL-generated stub would wrap it in a proxy.
         */
        public static ISEAMS asInterface(IBinder obj) {
            return obj == null ? null : (ISEAMS) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
