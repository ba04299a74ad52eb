/*
 * Brokers certificate enrollment between device administrators and a separate enrollment service
 * app, which is bound per user and per package through an intent action built from
 * CEP_BIND_ACTION, "_" and the package name. Binder calls check the caller's permissions.
 * activateEnrollCertService binds the service and caches its ICertEnrollmentService interface in
 * the static mScepServiceMap under user id and package. Later calls such as enroll, renew, delete
 * and status only use that cache, and they return failure codes or broadcast a failure status when
 * nothing is cached. Each successful bind also records the agent uid, user and package in the
 * EnterpriseCertEnrollPolicy table, which keystore-unlock, admin-removal and disconnect handling
 * later read to rebind, run pending service operations or notify agents.
 */
package com.android.server.enterprise.scep;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.keystore.EnrollmentProfile;
import com.samsung.android.knox.keystore.ICertEnrollmentService;
import com.samsung.android.knox.keystore.IEnterpriseCertEnrollPolicy;
import com.samsung.android.knox.ucm.configurator.CredentialStorage;
import com.samsung.android.knox.ucm.configurator.IUniversalCredentialManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Binder stub serving the enrollment policy interface and a callback for admin lifecycle events.
 * Two bind paths share the class: direct binder calls hand interfaces over through
 * interfaceQueuePolling, and background tasks hand them over through interfaceQueueBlocking.
 */
public class EnterpriseCertEnrollPolicy extends IEnterpriseCertEnrollPolicy.Stub implements EnterpriseServiceCallback {


    /**
     * Guards the extra debug logging, including uids and container ids, so it only runs on
     * debuggable builds.
     */
    private static final boolean DBG = Build.IS_DEBUGGABLE;
    private static String TAG = "EnterpriseSCEPPolicy";
    private static final String PACKAGENAME = "com.samsung.android.certenrolservice";
    private Context mContext = null;
    /**
     * Prefix of the bind action; the target package name is appended after "_" when resolving the
     * enrollment service.
     */
    private String CEP_BIND_ACTION = "com.samsung.android.CEP_BIND";
    private EdmStorageProvider mEdmStorageProvider = null;
    private EnterpriseDeviceManager mEDM = null;
    /**
     * Single receiver instance registered for both the enrollment status action and package
     * removals.
     */
    private EnterpriseCEPpolicyReciever receiver=null;
    private static final String KNOX_CERTENROL_PERMISSION_NEW = "com.samsung.android.knox.permission.KNOX_CERTIFICATE_ENROLLMENT";
    private static final String KNOX_CERTENROL_PERMISSION = "com.sec.enterprise.knox.permission.KNOX_CERTENROLL";
    private static final String ALL_PACKAGES = "*";
    /**
     * Cached credential manager proxy, filled lazily by getUCMService.
     */
    private IUniversalCredentialManager manager = null;

    /**
     * Static, so every instance shares one cache keyed by user id, then by the package name that
     * was passed when binding. Only the outer map is synchronized; the inner HashMaps are reached
     * through it and changed by binder threads, background tasks and connection callbacks.
     */
    private static Map<Integer, HashMap<String,ICertEnrollmentService>> mScepServiceMap = Collections.synchronizedMap(new HashMap<Integer, HashMap<String,ICertEnrollmentService>>());

    /**
     * Capacity-1 hand-off slot: onServiceConnected offers the interface here when the connection
     * was made with thread=true, and bindToService waits on it. Background tasks use this queue.
     */
    final BlockingQueue<ICertEnrollmentService>  interfaceQueueBlocking = new LinkedBlockingQueue<ICertEnrollmentService>(1);
    /**
     * Same hand-off as interfaceQueueBlocking, used for binds started directly from binder calls,
     * with thread=false.
     */
    final BlockingQueue<ICertEnrollmentService>  interfaceQueuePolling = new LinkedBlockingQueue<ICertEnrollmentService>(1);

    /**
     * Sets up storage, registers the receivers for all users right away, and writes the version
     * through CEPVersion, so the receivers are active as soon as the object exists.
     */
    public EnterpriseCertEnrollPolicy(Context context) {

        if (DBG) {
            Log.e(TAG, "EnterpriseSCEPPolicy Constructor");
        }

        mContext = context;
        mEdmStorageProvider = new EdmStorageProvider(mContext);
        registerEnterpriseSCEPpolicyReciever();
        CEPVersion.writeVersionInProperties();

    }

    /**
     * Returns true only when the profile's alias matches, ignoring case, one of the aliases the
     * credential manager lists for the profile's storage. A null profile, a blank alias, a missing
     * manager service, a null alias list or any exception all yield false. The profile's
     * credentialStorageBundle must not be null, because getCredentialStorage reads from it
     * directly.
     */
    private boolean aliasExists(final ContextInfo contextInfo, final EnrollmentProfile enrollmentProfile) {

        Log.d(TAG, "In aliasExists...");

        boolean aliasFound = false;

        if (enrollmentProfile == null) {
            Log.e(TAG, "Profile null!");
            return aliasFound;
        }

        CredentialStorage credentialStorage = getCredentialStorage(enrollmentProfile.credentialStorageBundle);
        String profileAlias = enrollmentProfile.certificateAlias;

        if (profileAlias == null || profileAlias.trim().isEmpty()) {
            Log.e(TAG, "Alias provided is invalid!");
            return false;
        }

        IUniversalCredentialManager manager = getUCMService();
        if (manager == null) {
            Log.e(TAG, "Universal Certificate Storage Manager Service not found!");
            return aliasFound;
        }

        try {
            String[] allAliases = manager.getAliases(
                    contextInfo, credentialStorage);

            if (allAliases == null) {
                Log.e(TAG, "No alias found for given input!");
                return aliasFound;
            }

            for (String alias : allAliases) {
                if (alias.equalsIgnoreCase(profileAlias)) {
                    Log.d(TAG, "Alias '" + alias + "' found!");
                    aliasFound = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            //Ignoring exception
        }

        Log.d(TAG, "Alias '" + profileAlias + "'found: " + aliasFound);

        return aliasFound;
    }

    /**
     * Resolves the enrollment service for the caller's effective user and binds to the first
     * match. Returns -601 when nothing resolves; otherwise it returns bindToService's result,
     * where -600 means the interface is now cached.
     */
    private int bindSCEPService(ContextInfo cInfo, String packageName) {

        boolean isServiceBinded = false;
        int retVal;

        PackageManager pm = mContext.getPackageManager();

        // For a packageName of "p", the action is CEP_BIND_ACTION + "_p", so each enrollment
        // provider package is selected by its own action string.
        Intent CertificateEnrollService = new Intent(CEP_BIND_ACTION + "_"
                + packageName);

        ComponentName componentName = null;
        Log.d(TAG, "bindSCEPService - CEPBINDAction -- "
                + CEP_BIND_ACTION + "_"
                + packageName);

        int mAdminUid = cInfo.mCallerUid;
        int mContainerUid = cInfo.mContainerId;


        if (DBG)
            Log.d(TAG, "Caller AdminUid is : " + mAdminUid);

        if (DBG)
            Log.d(TAG, "Caller mContainerId is : " + cInfo.mContainerId);


        // Gives the user the service is bound in; it is also the key used in mScepServiceMap, so
        // later lookups in getCEPService must resolve to the same value.
        int activeUserId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cInfo);

        if (DBG)
            Log.d(TAG, "Caller mContainerId after correction: " + activeUserId);

        // Identity is cleared so that package queries and the bind run as this process. The token
        // is handed to bindToService, which restores it on both of its outcomes.
        long id = Binder.clearCallingIdentity();


        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        // The user count is only logged and does not affect binding.
        int userListSize = um.getUsers().size();

        Log.d(TAG, "Device Userlist size : " + userListSize);

        // Only the first resolved service is used; the loop breaks after one entry, so any other
        // matches are ignored.
        List<ResolveInfo> list = pm.queryIntentServicesAsUser(CertificateEnrollService, 0, activeUserId);

        if (list.size() > 0) {
            for (ResolveInfo rinfo : list) {
                ServiceInfo sinfo = rinfo.serviceInfo;

                componentName = new ComponentName(sinfo.applicationInfo.packageName, sinfo.name);
                isServiceBinded = true;
                if (DBG)
                    Log.d(TAG, "bindSCEPService - Package  Name -- "
                            + sinfo.applicationInfo.packageName);

                if (DBG)
                    Log.d(TAG, "bindSCEPService - Service  Name -- "
                            + sinfo.name);

                break;
            }
        }

        if (isServiceBinded == false) {
            // service not found
            retVal = -601;
        } else {
            // service found

            SCEPConnection sCon = null;

            // thread=false routes the connected interface through interfaceQueuePolling, which
            // matches a bind started on a binder thread.
            sCon = new SCEPConnection(activeUserId, packageName, false);


            Intent intent = new Intent();
            intent.setComponent(componentName);
            retVal = bindToService(intent, sCon, packageName, id, mAdminUid, activeUserId, false);

        }

        return retVal;
    }

    /**
     * Runs one pending service operation for a user and protocol:
     * performPreAdminRemovalOperations(adminUid) when preAdminRemoval is true, otherwise
     * performKeyStoreUnlockedOperations(). A cached interface in serviceMap is used directly.
     * Without one, the service is bound with the blocking queue, so this must run off the main
     * thread; the background tasks call it from doInBackground. RemoteExceptions propagate to the
     * caller.
     */
    private void bindServiceAndCallPending(HashMap<String,ICertEnrollmentService> serviceMap, int containerId, String protocol, int adminUid, boolean preAdminRemoval) throws RemoteException {

        // A null serviceMap means the user had no cached interfaces when the caller took its
        // snapshot, so this path binds first.
        if (serviceMap == null || serviceMap.get(protocol) == null) {

            // If no service resolves for this protocol, the method does nothing apart from
            // logging.
            ComponentName compName = getServiceComponent(containerId, protocol);
            if (compName != null) {
                SCEPConnection sCon = new SCEPConnection(containerId, protocol, true);

                Intent intent = new Intent();
                intent.setComponent(compName);
                // Calling identity is cleared inline and restored inside bindToService. On
                // success, bindToService also writes a DB row with adminUid; with adminUid -1 from
                // the keystore-unlock task, the cepAgentUid column is left out of that row.
                int ret = bindToService(intent, sCon, protocol, Binder.clearCallingIdentity(), adminUid, containerId, true);
                if (DBG) Log.d(TAG, "Binding status for performKeyStoreUnlockedOperations/performPreAdminRemovalOperations for userId[" + containerId + "] and protocol[" + protocol + "] status[" + ret + "]");
                // After -600 the fresh interface is re-read from the shared map, because
                // bindToService stores it there rather than returning it.
                if (ret == -600) {
                    ICertEnrollmentService certService = null;
                    if (mScepServiceMap != null && mScepServiceMap.get(containerId) != null && mScepServiceMap.get(containerId).get(protocol) != null) {
                        // binding already exists
                        certService = mScepServiceMap.get(containerId).get(protocol);
                    } else {
                        Log.e(TAG, "Couldn't find the service for userId:" + containerId);
                        return;
                    }
                    if (!preAdminRemoval) {
                        certService.performKeyStoreUnlockedOperations();

                    } else {
                        certService.performPreAdminRemovalOperations(adminUid);
                    }
                }
            }
        } else {

            if (DBG) Log.d(TAG, "Binding for performKeyStoreUnlockedOperations/performPreAdminRemovalOperations for userId[" + containerId + "] and protocol[" + protocol + "]");

            // Fast path: the interface is already cached, so no bind or wait is needed.
            ICertEnrollmentService certService = serviceMap.get(protocol);
            if (!preAdminRemoval) {
                certService.performKeyStoreUnlockedOperations();
            } else {
                certService.performPreAdminRemovalOperations(adminUid);
            }
        }

        if (DBG) Log.d(TAG, "End of performKeyStoreUnlockedOperations/performPreAdminRemovalOperations for userId[" + containerId + "] and protocol[" + protocol + "]");
    }

    /**
     * Binds and waits up to 5 seconds for the interface, then returns -600 if the map now holds an
     * interface for this user and package, or -601 otherwise. It also restores the identity token
     * id that the caller cleared. It is synchronized because both queues hold one slot, so two
     * binds running at once could take each other's interface.
     */
    private synchronized int bindToService(Intent intent, ServiceConnection sCon, String packageName, long id, int adminUid, int activeUserId, boolean thread) {


        int retVal;
        UserHandle handle = new UserHandle(activeUserId);

        // Any interface left over from an earlier bind that timed out is discarded, so the wait
        // below only accepts an offer from this bind.
        if (thread) {
            interfaceQueueBlocking.clear();
        } else {
            interfaceQueuePolling.clear();
        }

        // Check if the callers thread is the UI thread ( Looper thread ) and throw an exception
        // since it would cause a deadlock (remote interface will be stored in the blocking queue
        // by the service connection callback running on UI thread).
        if (thread) {
            ensureNotOnMainThread(mContext);
        }


        // The returned flag only says the bind was started. The interface arrives later through
        // SCEPConnection.onServiceConnected, which is why the code waits on a queue.
        boolean isBound = mContext.bindServiceAsUser(intent, sCon,
                Context.BIND_AUTO_CREATE, handle);

        int mContainerID = activeUserId;

        // When the bind could not be started, no wait happens and the map check below decides the
        // result. It can still be -600 if an interface was cached earlier.
        if (isBound) {
            if (thread) {
                takeInterfaceOnBlockingQueue(mContainerID, packageName, true);
            } else {
                takeInterfaceOnBlockingQueue(mContainerID, packageName, false);
            }
        }
        HashMap<String,ICertEnrollmentService> boundMap = mScepServiceMap.get(mContainerID);

        // Both conditions are needed. For example, a bind that starts but times out leaves the map
        // without this package, so the result is -601 even though isBound is true.
        if (isBound && boundMap != null && boundMap.get(packageName) != null) {
            insertOrUpdateDB(adminUid, mContainerID, packageName);
            // -600 means an interface for this user and package is cached.
            retVal = -600;
            Binder.restoreCallingIdentity(id);
        } else {
            Log.d(TAG, "BindToServiceFailed AppId = " + adminUid + " | Container= " + mContainerID + " | protocol=" + packageName);
            retVal = -601;
            Binder.restoreCallingIdentity(id);
        }
        return retVal;
    }

    /**
     * Calls with a Binder calling uid of 1000 skip the check. Other callers are checked by
     * EnterpriseDeviceManager against both the old and the new enrollment permission names.
     */
    private void enforcePermission(ContextInfo contextInfo) {
    	
    	if (Binder.getCallingUid() == 1000) {
    		return;
    	}
    	
        String[] permissions = null;
        if (getEDM() != null) {
            permissions = new String[]{EnterpriseCertEnrollPolicy.KNOX_CERTENROL_PERMISSION, EnterpriseCertEnrollPolicy.KNOX_CERTENROL_PERMISSION_NEW};
            this.mEDM.enforcePermissionByContext(contextInfo, new ArrayList<String>(Arrays.asList(permissions)));
        }
    }

    /**
     * Delegated callers, meaning apps in an admin's certificate whitelist for either permission
     * name, skip the permission check when delegation is supported. Everyone else goes through
     * enforcePermission. The contextInfo passed in is always returned unchanged, so the
     * contextInfo1 variables in the public methods are the caller's own object.
     */
    private ContextInfo enforcePermissionIfCallerIsDelegated(ContextInfo contextInfo) {

        if (isDelegatedAppSupported()) {
            // The old permission name is tried first; the new one is only queried when the first
            // lookup finds no admin context.
            ContextInfo delegationContext = getEDM().getAdminContextIfCallerInCertWhiteList(EnterpriseCertEnrollPolicy.KNOX_CERTENROL_PERMISSION);
            if (delegationContext == null) {
                delegationContext = getEDM().getAdminContextIfCallerInCertWhiteList(EnterpriseCertEnrollPolicy.KNOX_CERTENROL_PERMISSION_NEW);
            }

            if (delegationContext == null) {
                Log.d(TAG, "enforcePermissionIfCallerIsDelegated" + " delegation context == null");
                enforcePermission(contextInfo);
            } else {
                Log.d(TAG, "caller is delegaed and admin has proper permision for delegation KNOX_CERTENROL_PERMISSION");
            }
        } else {
            enforcePermission(contextInfo);
        }
        return contextInfo;

    }

    /**
     * Throws when called on the context's main looper. Connection callbacks are delivered there,
     * so blocking it while waiting for the interface would never finish.
     */
    private static void ensureNotOnMainThread(Context context) {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Only reads the cache and never binds. It returns null when contextInfo is null, the user has
     * no map, or the package was never bound or was removed after a disconnect or admin removal.
     */
    private ICertEnrollmentService getCEPService(ContextInfo contextInfo, String packageName) {

        // The user id is derived the same way bindSCEPService derives it, so lookups hit the key
        // that the bind stored.
        int containerUID = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);

        ICertEnrollmentService certService = null;
        if (mScepServiceMap != null && contextInfo != null && mScepServiceMap.get(containerUID) != null) {
            HashMap<String,ICertEnrollmentService> serviceMap = mScepServiceMap.get(containerUID);
            if (serviceMap != null && serviceMap.containsKey(packageName)) {
                // binding already exists
                certService = serviceMap.get(packageName);
            }
        }

        if (certService == null && contextInfo != null) {
            Log.e(TAG, "getCEPService null mAdminUid[" + contextInfo.mCallerUid + "] mContainerUid[" + containerUID + "] and packageName[" + packageName + "]");
        }
        return certService;
    }


    /**
     * Returns the first package that the uid maps to, or null when there is none. For uids shared
     * by several packages, only that first package is used as the broadcast target.
     */
    private String getCallerPackageName(int uid) {
        String packageName = null;
        if (mContext != null && mContext.getPackageManager() != null) {
            PackageManager packageManager = mContext.getPackageManager();
            // The package list is fetched twice: once for the null check and once to read element
            // 0.
            if (packageManager.getPackagesForUid(uid) != null)
                packageName = packageManager.getPackagesForUid(uid)[0];
        }
        return packageName;
    }


    /**
     * Returns the admin uid that whitelisted the caller's package in CertificateWhiteListTable,
     * limited by getAdminLUIDWhereIn to the caller's user, or 0 when delegation is unsupported,
     * the package is unknown or not whitelisted, or the adminUid column is null. Callers treat 0
     * as "not delegated".
     */
    private int getDelegatorUid(int m_CallerId) {

        if (!isDelegatedAppSupported()) return 0;

        Log.d(TAG, "getDelegatorUid : " + m_CallerId);

        String callerPackage = getCallerPackageName(m_CallerId);
        int userId = UserHandle.getUserId(m_CallerId);

        if (callerPackage != null && !callerPackage.isEmpty()) {

            if (DBG) Log.d(TAG, "getCallerPackageName : " + callerPackage);

            ContentValues valWhere = new ContentValues();
            valWhere.put("packageName", callerPackage);
            // This key is an SQL selection fragment produced by EdmStorageProvider, and
            // "#SelectClause#" marks it as a clause rather than a plain column value.
            valWhere.put(EdmStorageProvider.getAdminLUIDWhereIn(0, userId), "#SelectClause#");

            List<ContentValues> values = mEdmStorageProvider.getValues("CertificateWhiteListTable", new String[]{"adminUid"}, valWhere);
            if (values != null && values.size() > 0) {
                Log.d(TAG, "caller is delegated");
                // Only the first non-null row decides the result: a null adminUid there returns 0,
                // and otherwise its adminUid is returned, so later rows are never read.
                for (int i = 0; i < values.size(); ++i) {
                    ContentValues val = values.get(i);
                    if (val != null) {
                        Integer integer = val.getAsInteger("adminUid");
                        if (integer == null) {
                            if (DBG) Log.e(TAG, "integer is null");
                            return 0;
                        }

                        int delegatorUid = integer;
                        Log.d(TAG, "delegatorUid : delegatorUid");

                        return delegatorUid;

                    }
                }

            } else {
                Log.d(TAG, "caller is not delegated");
                return 0;
            }
        }
        return 0;
    }

    /**
     * Lazily looks up the manager and caches it. A null lookup is retried on the next call.
     */
    private EnterpriseDeviceManager getEDM() {
        if (mEDM == null) {
            mEDM = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy_new");
        }
        return mEDM;
    }

    /**
     * Resolves the same bind action as bindSCEPService for an explicit user and returns the first
     * matching component, or null when none resolves.
     */
    private ComponentName getServiceComponent(int userId, String pkgName) {

        ComponentName componentName = null;

        Intent CertificateEnrollService = new Intent(CEP_BIND_ACTION + "_"
                + pkgName);

        PackageManager pm = mContext.getPackageManager();

        List<ResolveInfo> list =
                pm.queryIntentServicesAsUser(CertificateEnrollService, 0, userId);

        if (list.size() > 0) {
            for (ResolveInfo rinfo : list) {
                ServiceInfo sinfo = rinfo.serviceInfo;
                componentName = new ComponentName(sinfo.applicationInfo.packageName, sinfo.name);

                if (DBG) Log.d(TAG, "getServiceComponent - Package  Name -- "
                        + sinfo.applicationInfo.packageName);

                if (DBG) Log.d(TAG, "getServiceComponent - Service  Name -- "
                        + sinfo.name);
                break;
            }
        }

        return componentName;
    }

    /**
     * Returns UCM Service object.
     *
     * @return UCM service instance.
     */
    private IUniversalCredentialManager getUCMService() {
        // A null lookup is not cached, so a later call retries ServiceManager.
        if (manager == null) {
            manager = IUniversalCredentialManager.Stub.asInterface(ServiceManager.getService("knox_ucsm_policy"));
        }
        return manager;
    }

    /**
     * Records that the agent uid bound this protocol in this container. Values equal to -1 or
     * null, and a delegator uid of 0, are left out of both the row and the match criteria, so
     * those columns neither filter nor get written. For example, callingUid -1, container 10 and
     * protocol "p" store and match only containerID=10 and protocol="p". Failures are logged or
     * swallowed and never reach the caller.
     */
    private void insertOrUpdateDB(int callingUid, int containerID, String protocol) {


        ContentValues values = new ContentValues();

        try {

            if (callingUid != -1)
                values.put("cepAgentUid", callingUid);

            if (containerID != -1)
                values.put("containerID", containerID);

            if (protocol != null)
                values.put("protocol", protocol);

            // The delegator is stored so that removing the delegating admin later can find and
            // clean up the delegated agent's bindings through cepDelegatorUid.
            int delegatorUid = getDelegatorUid(callingUid);

            if (delegatorUid != 0) {
                values.put("cepDelegatorUid", delegatorUid);
            }

            // The match criteria mirror the values exactly, so repeated binds by the same agent
            // for the same container and protocol target the same row.
            ContentValues whereValues = new ContentValues();

            if (callingUid != -1)
                whereValues.put("cepAgentUid", callingUid);

            if (containerID != -1)
                whereValues.put("containerID", containerID);

            if (protocol != null)
                whereValues.put("protocol", protocol);

            if (delegatorUid != 0) {
                whereValues.put("cepDelegatorUid", delegatorUid);
            }

            // EdmStorageProvider.put takes the new values together with the match criteria, and a
            // false result is only logged.
            boolean res = mEdmStorageProvider
                    .put("EnterpriseCertEnrollPolicy",
                            values, whereValues);

            if (true != res) {
                if (DBG) Log.d(TAG, "insertOrUpdateDB - DB operation failed");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return true if the caller package name is whitelisted in Universal Credential Manager
     * Else false.
     *
     * @param contextInfo Admin context information
     * @return Result of package whitelisting in Universal Credential Manager
     */
    private boolean isCallerPackageWhitelistedInUCM(
            final ContextInfo contextInfo,
            final Bundle credentialStorageBundle) {

        // The caller uid is compared against whitelist entries; a "*" package name accepts any
        // caller.
        boolean result = false;
        PackageManager pm = mContext.getPackageManager();
        int installerUid = contextInfo.mCallerUid;

        Log.d(TAG, "In isPackageWhitelisted...");

        if (credentialStorageBundle == null) {
            Log.e(TAG, "credentialStorageBundle is null!");
            return result;
        }

        Bundle bundle = new Bundle();
        // Whitelist lookups are filtered by this access type.
        bundle.putInt("access_type", 103);

        try {
            IUniversalCredentialManager manager = getUCMService();
            if (manager != null) {

                // Check in whitelist matching the access_type if package is whitelisted,
                // i.e. if the Package is allowed to view the credential storage.
                List<AppIdentity> result1 = manager.getPackagesFromWhiteList(contextInfo, getCredentialStorage(credentialStorageBundle),
                        bundle);

                if (result1 != null && result1.size() > 0) {
                    for (AppIdentity appIdentity : result1) {

                        // The "*" check comes before the install lookup, so the wildcard entry
                        // never needs to resolve to an installed package.
                        if (appIdentity.getPackageName().equalsIgnoreCase(EnterpriseCertEnrollPolicy.ALL_PACKAGES)) {
                            // All packages are whitelisted.
                            Log.d(TAG, "All packages whitelisted*");
                            result = true;
                            break;
                        }

                        // A package that is not installed is skipped, and later entries are
                        // still checked.
                        int pkgUid;
                        try {
                            pkgUid = pm.getApplicationInfo(appIdentity.getPackageName(), 0).uid;
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.d(TAG, "Package not installed: " + appIdentity.getPackageName());
                            continue;
                        }

                        Log.d(TAG, "calling uid of packages " + pkgUid);

                        // Matching is by uid, not package name, so any package sharing the
                        // caller's uid passes.
                        if (pkgUid == installerUid) {
                            result = true;
                            break;
                        }
                    }
                }
            } else {
                Log.d(TAG, "UCM service not found!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            // Ignore exception
        }

        Log.d(TAG, "calling uid of caller package " + installerUid);

        Log.d(TAG, "Result: " + result);

        return result;
    }

    /**
     * Return true if the Credential Storage is managed in Universal Credential Manager
     * Else false.
     *
     * @param contextInfo Admin context information
     * @return Result of isCredentialStorageManaged() in Universal Credential Manager
     */
    private boolean isCredentialStorageManaged(
            final ContextInfo contextInfo,
            final Bundle credentialStorageBundle) {

        // Returns the manager's verdict for the storage named in the bundle. A null bundle, a
        // missing manager service or any exception all give false.
        boolean result = false;

        Log.d(TAG, "In isCredentialStorageManaged...");

        if (credentialStorageBundle == null) {
            Log.e(TAG, "credentialStorageBundle is null!");
            return result;
        }

        Log.d(TAG, "Name: " + credentialStorageBundle.getString("com.sec.enterprise.intent.extra.UCM_CS_NAME"));

        try {
            IUniversalCredentialManager manager = getUCMService();
            if (manager != null) {
                result = manager.isCredentialStorageManaged(
                        contextInfo, getCredentialStorage(credentialStorageBundle));
            } else {
                Log.d(TAG, "UCM service not found!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            //Ignore exception
        }

        Log.d(TAG, "Result: " + result);

        return result;
    }

    /**
     * Returns UCM CredentialStorage object from the specified {@code credentialStorageBundle}.
     *
     * @param credentialStorageBundle Credential storage bundle
     * @return CredentialStorage object
     */
    private CredentialStorage getCredentialStorage(final Bundle credentialStorageBundle) {
        // Copies the manufacturer, name and package name extras into a new CredentialStorage. The
        // bundle must be non-null, and absent extras become null fields.
        CredentialStorage credentialStorage = new CredentialStorage();

        credentialStorage.manufacturer =
                credentialStorageBundle.getString("com.sec.enterprise.intent.extra.UCM_CS_MANUFACTURER");
        credentialStorage.name =
                credentialStorageBundle.getString("com.sec.enterprise.intent.extra.UCM_CS_NAME");
        credentialStorage.packageName =
                credentialStorageBundle.getString("com.sec.enterprise.intent.extra.UCM_CS_PACKAGENAME");

        return credentialStorage;
    }

    /**
     * Checks if the caller is a delegated app and is whitelisted in Universal Credential Manager.
     * Returns true if delegated and whitelisted,
     * Else false.
     *
     * @param contextInfo Admin context information
     * @return Result of is caller delegated in Universal Credential Manager
     */
    private boolean isCallerDelegatedInUCM(
            final ContextInfo contextInfo,
            final Bundle credentialStorageBundle) {

        boolean result = false;

        Log.d(TAG, "In isCallerDelegatedInUCM...");

        if (credentialStorageBundle == null) {
            Log.e(TAG, "credentialStorageBundle is null!");
            return result;
        }

        try {
            IUniversalCredentialManager manager = getUCMService();
            if (manager != null) {
                // Asks the manager whether the caller is delegated for the storage, with request
                // code 107. A null bundle, a missing service or an exception give false.
                result = manager.isCallerDelegated(contextInfo, getCredentialStorage(credentialStorageBundle),
                        107);
            } else {
                Log.d(TAG, "UCM service not found!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        Log.d(TAG, "Result: " + result);

        return result;
    }

    /**
     * Returns whether UCM is supported by KNOX; always true.
     *
     * @return result of whether UCM is supported by KNOX
     */
    private boolean knoxSupportUCM() {

        Log.d(TAG, "In knoxSupportUCM...");

        boolean result = true;

        Log.d(TAG, "Does KNOX support UCM? : " + result);

        return result;
    }

    /**
     * True when the storage is managed, or, only if it is not, when the caller is delegated for
     * it. Because of short-circuit evaluation, isCallerDelegatedInUCM is skipped whenever the
     * storage is managed.
     */
    private boolean isUCMAllowedAndManaged(
            final ContextInfo contextInfo,
            final Bundle credentialStorageBundle) {

        return knoxSupportUCM() && (isCredentialStorageManaged(contextInfo, credentialStorageBundle)
                || isCallerDelegatedInUCM(contextInfo, credentialStorageBundle));
    }

    /**
     * Delegation needs the SDK version reported by EnterpriseKnoxManager to be at least the 2_8
     * constant, and a null manager counts as unsupported. This gates delegate permission handling,
     * delegator lookup and cleanup of delegated certificates.
     */
    private boolean isDelegatedAppSupported() {
        EnterpriseKnoxManager enterpriseKnoxManager = EnterpriseKnoxManager.getInstance();
        if (enterpriseKnoxManager != null) {
            if (enterpriseKnoxManager.getVersion().compareTo(
                    EnterpriseKnoxManager.EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_2_8) >= 0) {
                return true;
            }

            Log.d(TAG, "isDelegatedAppSupported false");
            return false;
        }

        Log.d(TAG, "isDelegatedAppSupported false");
        return false;
    }

    /**
     * Registered for all users for CEP_CERT_ENROLL, whose senders must hold the internal
     * enrollment permission, and for package removals.
     */
    private void registerEnterpriseSCEPpolicyReciever() {
        if (DBG) Log.d(TAG, "registerEnterpriseSCEPpolicyReciever - Binding the receiver");
        receiver = new EnterpriseCEPpolicyReciever();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.samsung.action.CEP_CERT_ENROLL");
        mContext.registerReceiverAsUser(receiver,
                UserHandle.ALL, iFilter,
                "com.samsung.android.knox.permission.KNOX_CERTENROLL_INTERNAL", null);
        // Package removals use a separate filter with a "package" data scheme and no sender
        // permission, because removal broadcasts carry a package: URI.
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addDataScheme("package");
        mContext.registerReceiverAsUser(receiver, UserHandle.ALL, pkgFilter, null, null);
    }

    /**
     * Reports an enrollment status to the agent whose uid is m_CallerId. It sends the same extras
     * under two action names, to that uid's first package and that uid's user, and then writes an
     * audit log entry that describes statusCode.
     */
    private void sendBroadcastToAgentStatus(String userCertificateHash,
                                     String txid, int statusCode,
                                     String alias,
                                     String referenceNo,
                                     String KeyStoreType, int m_CallerId) {
        if (mContext == null) {
            Log.d(TAG, " SendBroadcastToMDMAgent mContext is null----- ");
            return;
        }

        String errorString = null;

        Intent CSRStatusIntent;

        // The first intent is delivered only to receivers that hold KNOX_CERTENROL_PERMISSION_NEW.
        CSRStatusIntent = new Intent("com.samsung.android.knox.intent.CEP_CERT_ENROLL_STATUS");
        CSRStatusIntent.setPackage(getCallerPackageName(m_CallerId));
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.CERT_HASH", userCertificateHash);
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.TRANSACTION_ID", txid);
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.STATUS", statusCode);
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.ALIAS", alias);
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.REFERENCE_NUMBER", referenceNo);
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.KEYSTORE_TYPE", KeyStoreType);


        // The second intent, with the other action name, is delivered only to receivers that hold
        // the older KNOX_CERTENROL_PERMISSION.
        Intent CSRStatusIntentNew = new Intent("com.samsung.action.knox.certenroll.CEP_CERT_ENROLL_STATUS");
        CSRStatusIntentNew.setPackage(getCallerPackageName(m_CallerId));
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.CERT_HASH", userCertificateHash);
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.TRANSACTION_ID", txid);
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.STATUS", statusCode);
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.ALIAS", alias);
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.REFERENCE_NUMBER", referenceNo);
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.KEYSTORE_TYPE", KeyStoreType);

        // Identity is cleared so the broadcasts are sent as this process and can target another
        // user, and it is restored right after both sends.
        long id = Binder.clearCallingIdentity();
        UserHandle usrHandle = new UserHandle(UserHandle.getUserId(m_CallerId));

        mContext.sendBroadcastAsUser(CSRStatusIntent,
                usrHandle, KNOX_CERTENROL_PERMISSION_NEW);

        mContext.sendBroadcastAsUser(CSRStatusIntentNew,
                usrHandle, KNOX_CERTENROL_PERMISSION);

        Binder.restoreCallingIdentity(id);

        Uri KNOX_PROVIDER_URI = Uri.parse("content://com.sec.knox.provider/AuditLog");

        // Maps known status codes to text for the audit message. For example, -309 gives "Alias
        // Exists", while an unlisted code such as -310 gives "CEP service handling request failed
        // : (-310)".
        switch (statusCode) {

            case -504:
                errorString = "CEP service handling request failed : " + "KeyStore is not locked";
                break;
            case -309:
                errorString = "CEP service handling request failed : " + "Alias Exists";
                break;
            case 1:
                errorString = "CEP service handling request failed : " + "Request Pending";
                break;
            case 0:
                errorString = "CEP service handling request succeeded";
                break;
            case -1:
                errorString = "CEP service handling request failed : " + "Error From Server";
                break;
            case -2:
                errorString = "CEP service handling request failed : " + "Network Error";
                break;
            case -305:
                errorString = "CEP service handling request failed : " + "Invalid Request";
                break;
            case -308:
                errorString = "CEP service handling request failed : " + "CCM Not Supported";
                break;
            case -306:
                errorString = "CEP service handling request failed : " + "Transaction ID not found";
                break;
            case -401:
                errorString = "CEP service handling request failed : " + "Certificate Verification failed, Pass proper Hash";
                break;
            case -400:
                errorString = "CEP service handling request failed : " + "Certificate is missing, Pass proper Hash";
                break;
            case -3:
                errorString = "CEP service handling request failed : " + "Unknown Error";
                break;
            default:
                errorString = "CEP service handling request failed : " + "(" + statusCode + ")";
                break;

        }

        // Every entry is written with severity 5, group 1 and outcome false whatever the status.
        // The uid column holds this process's pid.
        if (mContext.getContentResolver() != null) {

            ContentValues values = new ContentValues();

            values.put("severity", 5);
            values.put("group", 1);
            values.put("outcome", false);
            values.put("uid", android.os.Process.myPid());
            values.put("component", "EnterpriseCertEnrollPolicy");
            values.put("message", errorString);
            mContext.getContentResolver().insert(KNOX_PROVIDER_URI, values);
        }

        Log.d(TAG, " SendBroadcastToMDMAgent ----- ");
        Log.d(TAG, " SCEP Intent Calling UserId / UID : "  + m_CallerId);

    }

    /**
     * Tells an agent about a service event: one intent with the service's user id and protocol
     * goes to the admin uid's first package in that uid's user. It is sent twice, once for each
     * permission name, so agents holding either permission receive it.
     */
    private void sendBroadcastToCEPAgent(String actionName, int adminUid, int callerId, String packageName) {


        Intent CEPServiceIntent = new Intent();
        CEPServiceIntent.setAction(actionName);
        CEPServiceIntent.setPackage(getCallerPackageName(adminUid));
        CEPServiceIntent.putExtra("com.samsung.extra.knox.certenroll.SERVICE_USERID", callerId);
        CEPServiceIntent.putExtra("com.samsung.extra.knox.certenroll.SERVICE_PROTOCOL", packageName);


        long id = Binder.clearCallingIdentity();
        UserHandle usrHandle = new UserHandle(UserHandle.getUserId(adminUid));
        mContext.sendBroadcastAsUser(CEPServiceIntent,
                usrHandle, KNOX_CERTENROL_PERMISSION);

        mContext.sendBroadcastAsUser(CEPServiceIntent,
                usrHandle, KNOX_CERTENROL_PERMISSION_NEW);
        Binder.restoreCallingIdentity(id);



        if (DBG) Log.d(TAG, " sendBroadcastToSCEP ------- SCEP Intent Calling UserId : " + adminUid + " / Service UserId : " + callerId + " / Service pkgName:" + packageName);

    }

    /**
     * Same two status intents as sendBroadcastToAgentStatus, sent to the delegated app itself. No
     * receiver permission is required and no audit entry is written.
     */
    private void sendBroadcastToDelegatedAgentStatus(String userCertificateHash,
                                              String txid, int statusCode,
                                              String alias,
                                              String referenceNo,
                                              String KeyStoreType, int m_CallerId) {
        if (mContext == null) {
            Log.d(TAG, " SendBroadcastToDelegatedMDMAgent mContext is null----- ");
            return;
        }

        Intent CSRStatusIntent;

        CSRStatusIntent = new Intent("com.samsung.android.knox.intent.CEP_CERT_ENROLL_STATUS");
        CSRStatusIntent.setPackage(getCallerPackageName(m_CallerId));
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.CERT_HASH", userCertificateHash);
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.TRANSACTION_ID", txid);
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.STATUS", statusCode);
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.ALIAS", alias);
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.REFERENCE_NUMBER", referenceNo);
        CSRStatusIntent.putExtra("com.samsung.extra.knox.certenroll.KEYSTORE_TYPE", KeyStoreType);

        Intent CSRStatusIntentNew = new Intent("com.samsung.action.knox.certenroll.CEP_CERT_ENROLL_STATUS");
        CSRStatusIntentNew.setPackage(getCallerPackageName(m_CallerId));
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.CERT_HASH", userCertificateHash);
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.TRANSACTION_ID", txid);
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.STATUS", statusCode);
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.ALIAS", alias);
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.REFERENCE_NUMBER", referenceNo);
        CSRStatusIntentNew.putExtra("com.samsung.extra.knox.certenroll.KEYSTORE_TYPE", KeyStoreType);

        long id = Binder.clearCallingIdentity();
        UserHandle usrHandle = new UserHandle(UserHandle.getUserId(m_CallerId));
        // No permission argument: the delegated app is reached through setPackage and does not
        // need to hold either enrollment permission.
        mContext.sendBroadcastAsUser(CSRStatusIntent,
                usrHandle);

        mContext.sendBroadcastAsUser(CSRStatusIntentNew,
                usrHandle);
        Binder.restoreCallingIdentity(id);

        Log.d(TAG, " SendBroadcastToDelegatedMDMAgent ----- ");
        Log.d(TAG, " SCEP Intent Calling UserId / UID : " + m_CallerId);

    }


    /**
     * Waits up to 5000 ms on the queue chosen by thread, then stores the interface in
     * mScepServiceMap under containerId and pkgName. An existing entry is replaced. On timeout or
     * interrupt, sB stays null and the map is left as is.
     */
    private void takeInterfaceOnBlockingQueue(int containerId, String pkgName, boolean thread) {
        ICertEnrollmentService sB = null;
        if (DBG) Log.d(TAG, ">>>> takeInterfaceOnBlockingQueue, containerId : " + containerId + " :thread:"+ thread);

        try {
            // The queue must match the one onServiceConnected offers to, which SCEPConnection
            // picks from the same thread flag.
            if (thread) {
                sB = interfaceQueueBlocking.poll(5000, TimeUnit.MILLISECONDS);
            } else {
                sB = interfaceQueuePolling.poll(5000, TimeUnit.MILLISECONDS);
            }
            if (DBG) Log.d(TAG, "take interface using queue");
        } catch (InterruptedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        if (sB == null) {
            Log.e(TAG, "takeInterfaceOnBlockingQueue bind service is null");
            return;
        }

        // A user's inner map is created here on the first interface. After a disconnect,
        // binderDied or onServiceDisconnected removes the map again once it is empty.
        if (mScepServiceMap != null) {
            if (mScepServiceMap.get(containerId) != null) {
                HashMap<String,ICertEnrollmentService> serviceMap = mScepServiceMap.get(containerId);
                if (serviceMap.get(pkgName) != null) {
                    serviceMap.remove(pkgName);
                }
                serviceMap.put(pkgName, sB);
                mScepServiceMap.put(containerId, serviceMap);
                if (DBG) Log.d(TAG, "takeInterfaceOnBlockingQueue service was present overwrite mAdminUid[" + containerId + "] pkgName[" + pkgName + "] ");
            } else {
                HashMap<String,ICertEnrollmentService> serviceMap = new HashMap<String, ICertEnrollmentService>();
                serviceMap.put(pkgName, sB);
                mScepServiceMap.put(containerId, serviceMap);
                if (DBG) Log.d(TAG, "takeInterfaceOnBlockingQueue service was not present overwrite mAdminUid[" + containerId + "] pkgName[" + pkgName + "]");
            }
        }

    }


    /**
     * Returns -600 when the interface is bound and cached, or -601 when no service resolves or the
     * bind fails or times out. A null contextInfo returns -601 without binding, because the
     * permission helper returns its input unchanged.
     */
    @Override
    public int activateEnrollCertService(ContextInfo contextInfo, String packageName) {

        if (DBG) Log.d(TAG, "Framework activateEnrollCertService - calling.....");
        int ret = -601;

        // CALLER PERMISSION CHECK
        ContextInfo contextInfo1 = enforcePermissionIfCallerIsDelegated(contextInfo);

        if (contextInfo1 != null) {
            ret = this.bindSCEPService(contextInfo1, packageName);
        }
        return ret;
    }

    /**
     * Returns -1 when no interface is cached or the remote call fails. Otherwise it returns the
     * service's result for deleting the alias on behalf of the caller uid.
     */
    @Override
    public int deleteUserCertificate(ContextInfo contextInfo, String packageName, String alias) {

        int ret = -1;

        // CALLER PERMISSION CHECK
        ContextInfo contextInfo1 = enforcePermissionIfCallerIsDelegated(contextInfo);

        ICertEnrollmentService service = getCEPService(contextInfo1, packageName);
        if (service != null) {

            try {
                ret = service.deleteUserCertificate(alias, contextInfo1.mCallerUid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return ret;

    }

    /**
     * Forwards an enrollment to the cached service, after UCM checks when keystoreType is "UCM".
     * It returns the service's reference string when forwarded. Otherwise it broadcasts a failure
     * status to the caller and returns a random reference number as a string. keystoreType must be
     * non-null whenever enrollProfile is non-null, because equalsIgnoreCase is called on it.
     */
    @Override
    public String enrollUserCertificate(ContextInfo contextInfo, String packageName, EnrollmentProfile enrollProfile, List<String> certificateChain, String UserCertificateHash) {
		
        boolean isUcmDenied = false;
        boolean containerAlreadyExists = false;
        boolean enrollFailed = false;
        int uiStatusCode = -3;

        // CALLER PERMISSION CHECK
        ContextInfo contextInfo1 = enforcePermissionIfCallerIsDelegated(contextInfo);

        ICertEnrollmentService service = getCEPService(contextInfo1, packageName);

        if (enrollProfile != null) {

            // Only UCM keystores are checked here; for any other keystore type, the request goes
            // straight to the service if one is cached.
            if (enrollProfile.keystoreType.equalsIgnoreCase("UCM")) {

                Log.i(TAG, "Keystore type -> UCM!");



                if (!isUCMAllowedAndManaged(contextInfo1, enrollProfile.credentialStorageBundle)) {
                    Log.e(TAG, "Error in handling UCM Keystore type!");
                    isUcmDenied = true;
                    uiStatusCode = -310;
                } else {
                    Log.i(TAG, "Credential Storage '" +
                            enrollProfile.credentialStorageBundle.getString("com.sec.enterprise.intent.extra.UCM_CS_NAME") +
                            "' is allowed!");
                }

                // This runs even when the first check failed, so a caller failing both gets status
                // -312: the second assignment overwrites -310.
                if (!isCallerPackageWhitelistedInUCM(contextInfo1, enrollProfile.credentialStorageBundle)) {
                    Log.e(TAG, "MDM package not whitelisted");
                    isUcmDenied = true;
                    uiStatusCode = -312;
                } else {
                    Log.i(TAG, "Credential Storage '" + enrollProfile.credentialStorageBundle.getString("com.sec.enterprise.intent.extra.UCM_CS_NAME") + "' is allowed!");
                }

                // check for alias
                if (!isUcmDenied) {
                    boolean status = aliasExists(contextInfo1, enrollProfile);
                    if (status) {
                        Log.e(TAG, "Alias '" + enrollProfile.certificateAlias + "' already exists!");
                        containerAlreadyExists = true;
                        uiStatusCode = -309;
                    } else {
                        Log.i(TAG, "Alias '" + enrollProfile.certificateAlias + "' does not exist!");
                    }
                }

            }

        } else {
            // A null profile is reported as denied with uiStatusCode left at -3.
            isUcmDenied = true;
            Log.i(TAG,"enrollmentProfile is null");
        }

        // All three conditions must hold. With no cached service but passing checks, the broadcast
        // below reports -601 rather than a check code.
        if (service != null && (!isUcmDenied) && (!containerAlreadyExists)) {

            if (enrollProfile.csrExtra == null) {
                enrollProfile.csrExtra = new Bundle();
            }
            // The caller's uid is put into the profile's CSR extras before forwarding, and a null
            // csrExtra is replaced with an empty bundle first.
            enrollProfile.csrExtra.putInt("UID", contextInfo.mCallerUid);

            try {
                return service.enrollUserCertificate(enrollProfile, certificateChain, UserCertificateHash, contextInfo1.mCallerUid);
            } catch (RemoteException e) {
                Log.e(TAG, "Exception in handlePreAdminRemoval:", e);
                enrollFailed = true;
            }
        }


        // reference number reported to the agent when the request could not be handed to the CEP service
        int referenceNumber = new SecureRandom().nextInt();

        String value = "";
        if (enrollProfile != null) {
            if (enrollProfile.certificateAlias != null) {
                value = enrollProfile.certificateAlias;
            }
        }

        // For example, a RemoteException while forwarding sets enrollFailed with uiStatusCode
        // still -3. Reaching here with all flags false means no interface was cached, which is
        // reported as -601.
        if (containerAlreadyExists || isUcmDenied || enrollFailed) {
            sendBroadcastToAgentStatus("", "", uiStatusCode, value, String.valueOf(referenceNumber), "", contextInfo1.mCallerUid);
        } else {
            sendBroadcastToAgentStatus("", "", -601, value, String.valueOf(referenceNumber), "", contextInfo1.mCallerUid);
        }

        return String.valueOf(referenceNumber);
    }

    /**
     * Returns -1 when no interface is cached or the remote call fails. Otherwise the service's
     * status for the reference number and caller uid is returned.
     */
    @Override
    public int getCertEnrollmentStatus(ContextInfo contextInfo, String packageName, String referenceNumber) {

        int ret = -1;

        // CALLER PERMISSION CHECK
        ContextInfo contextInfo1 = enforcePermissionIfCallerIsDelegated(contextInfo);

        ICertEnrollmentService service = getCEPService(contextInfo1, packageName);
        if (service != null) {
            try {
                ret = service.getCertEnrollmentStatus(referenceNumber, contextInfo1.mCallerUid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Reports true only when an interface is already cached for the caller's user and package;
     * this method never binds. When one is cached, it also refreshes the DB row for the caller so
     * later cleanup finds this agent.
     */
    @Override
    public boolean isEnrollCertServiceActivated(ContextInfo contextInfo, String packageName) {
        boolean isActivated = false;

        // CALLER PERMISSION CHECK
        ContextInfo contextInfo1 = enforcePermissionIfCallerIsDelegated(contextInfo);


        // Resolved separately from getCEPService, but in the same way, so the row written below
        // uses the same container key as the cache.
        int updatedContainerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo1);
        ICertEnrollmentService service = getCEPService(contextInfo1, packageName);
        if (service != null) {
            isActivated = true;


            if (contextInfo1 != null ) {
                insertOrUpdateDB(contextInfo1.mCallerUid, updatedContainerId, packageName);
            }

        }


        return isActivated;
    }

    /**
     * Registers the given binder with ServiceManager under the given name. Any Throwable is logged
     * and not rethrown.
     */
    @Override
    public void notifyToAddSystemService(String name, IBinder binder) {
        try {
            ServiceManager.addService(name, binder);
            Log.d(TAG, "Enterprise SCEP service is added: " + name);
        } catch (Throwable tr) {
            Log.e(TAG, "Failure add service" + tr);
            tr.printStackTrace();
        }
    }

    /**
     * The keystore work runs on an AsyncTask so the blocking bind waits happen off the caller's
     * thread, which may be the main looper. The user id is wrapped as the single element of a
     * one-element array.
     */
    @Override
    public void notifyUserKeystoreUnlocked(int containerID) {
        Log.d(TAG, "Start of unlock of keystore happened.");
        new KeystoreUnlockOperations().execute(new Integer[][]{{containerID}});
        Log.d(TAG, "End of unlock of keystore happened.");
    }

    @Override
    public void onAdminAdded(int uid) {
        // nothing to do

    }

    /**
     * Clears the cached interfaces of every user, not only those for this admin. Until
     * activateEnrollCertService binds again, getCEPService returns null and the public calls fail
     * or report -601.
     */
    @Override
    public void onAdminRemoved(int uid) {
        mScepServiceMap.clear();

    }

    /**
     * Cleanup runs asynchronously at default priority, so this returns before the service's
     * pre-removal operations finish.
     */
    @Override
    public void onPreAdminRemoval(int installerUid) {
        Log.d(TAG, "OnPreAdminRemoval started with thread:" + installerUid);
        new AdminRemoveOperations(Process.THREAD_PRIORITY_DEFAULT).execute(new Integer[][]{{installerUid}});
        Log.d(TAG, "OnPreAdminRemoval End with thread:" + installerUid);
    }


    /**
     * Forwards a renewal to the cached service and returns its result. Otherwise it broadcasts -3
     * after a RemoteException or -601 when no interface is cached, and returns a random number as
     * the reference string. Despite its name, containerAlreadyExists only marks a failed remote
     * call here.
     */
    @Override
    public String renewUserCertificate(ContextInfo contextInfo, String packageName, String alias, List<String> certificateChain) {
        // CALLER PERMISSION CHECK

        ContextInfo contextInfo1 = enforcePermissionIfCallerIsDelegated(contextInfo);


        boolean containerAlreadyExists = false;

        ICertEnrollmentService service = getCEPService(contextInfo1, packageName);
        if (service != null) {

            try {
                return service.renewUserCertificate(alias, certificateChain, contextInfo1.mCallerUid);
            } catch (RemoteException e) {
                Log.e(TAG, "Exception in handlePreAdminRemoval:", e);
                containerAlreadyExists = true;
            }
        }

        // The random value is both the reference number in the broadcast and the return value.
        int uiStatusCode = new SecureRandom().nextInt();

        if (containerAlreadyExists) {
            sendBroadcastToAgentStatus("", "", -3, "", String.valueOf(uiStatusCode), "", contextInfo1.mCallerUid);
        } else {
            sendBroadcastToAgentStatus("", "", -601, "", String.valueOf(uiStatusCode), "", contextInfo1.mCallerUid);
        }

        return String.valueOf(uiStatusCode);
    }

    @Override
    public void systemReady() {

    }


    /**
     * Background cleanup for a removed admin or package uid. It first handles the uid's own
     * bindings and then, when delegation is supported, the bindings of agents that this uid
     * delegated to.
     */
    private class AdminRemoveOperations extends AsyncTask<Integer[], Void, Void> {
        private final int mPriority;

        /**
         * Looks up the agent uids whose rows name the removed uid's app id as delegator in the
         * same user, and runs full cleanup for each one. Rows with a null value or a null agent
         * uid are skipped.
         */
        private void removedDelegatedCertificates(int uid) {
            int delegatedAdminUid = UserHandle.getAppId(uid);
            int containerIDInt = UserHandle.getUserId(uid);

            // The lookup matches on the app id, with the user taken from the removed uid. For a
            // uid of 1012345, that is app id 12345 and user 10.
            ArrayList<ContentValues> values = mEdmStorageProvider.getDataByFields(
                    "EnterpriseCertEnrollPolicy",
                    new String[]{"cepDelegatorUid",
                            "containerID"}, new String[]{

                            String.valueOf(delegatedAdminUid),
                            String.valueOf(containerIDInt)},
                    new String[]{"cepAgentUid"});

            if (values == null) {
                Log.d(TAG, "Cannot get CEP_UID value");
                return;
            }

            for (int i = 0; i < values.size(); ++i) {

                ContentValues val = values.get(i);
                if (val == null) {
                    if (DBG) Log.e(TAG, "value is null");
                    continue;
                }

                Integer integer = val.getAsInteger("cepAgentUid");
                if (integer == null) {
                    if (DBG) Log.e(TAG, "integer is null");
                    continue;
                }

                int delegatedUid = integer;
                Log.d(TAG, "delegatedUid: " + delegatedUid);
                removeAllCertificates(delegatedUid);
            }
        }

        /**
         * For each protocol recorded for this app id in this user, it asks the service to run its
         * pre-admin-removal operations, binding first if needed. It then deletes all of those
         * rows. A failure for one protocol is logged and does not stop the others.
         */
        private void removeAllCertificates(int uid) {

            int installerUid = uid;
            // The uid is split into app id and user id because rows are matched on both columns.
            // For example, 1012345 splits into app id 12345 and user 10.
            int appId = UserHandle.getAppId(installerUid);
            int containerIDInt = UserHandle.getUserId(installerUid);

            if (DBG) {
                Log.d(TAG, "Caller onPreAdminRemoval installerUid: " + installerUid);
                Log.d(TAG, "Caller onPreAdminRemoval appId: " + appId);
                Log.d(TAG, "Caller onPreAdminRemoval userId: " + containerIDInt);
            }

            ArrayList<ContentValues> values = mEdmStorageProvider.getDataByFields(
                    "EnterpriseCertEnrollPolicy",
                    new String[]{"cepAgentUid",
                            "containerID"}, new String[]{

                            String.valueOf(appId),
                            String.valueOf(containerIDInt)},
                    new String[]{"protocol"});

            if (values == null) {
                Log.d(TAG, "Cannot get CEP_PROTOCOL value");
                return;
            }

            for (int i = 0; i < values.size(); ++i) {
                ContentValues val = values.get(i);
                String protocol = val.getAsString("protocol");

                if (DBG) Log.d(TAG, "Found entries for this Caller Package -->  installerUid= " + installerUid + " | AppId = " + appId +
                        " | Container= " + containerIDInt + " | protocol=" + protocol);


                // The user's map is read once. A null snapshot sends every protocol down the bind
                // path in bindServiceAndCallPending, which reads the fresh interface from the
                // shared map itself.
                HashMap<String,ICertEnrollmentService> serviceMap = null;
                if (mScepServiceMap.get(containerIDInt) != null) {
                    serviceMap = mScepServiceMap.get(containerIDInt);
                }

                try {
                    bindServiceAndCallPending(serviceMap, containerIDInt, protocol, appId, true);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in handlePreAdminRemoval:", e);
                }
            }

            // Rows are deleted only after every protocol has been handled, so that a bind in
            // bindServiceAndCallPending can still find the component. The bind also rewrites a
            // row, which this delete then removes as well.
            if (values.size() > 0) {

                ContentValues values2 = new ContentValues();
                values2.put("cepAgentUid", appId);
                values2.put("containerID", containerIDInt);

                int res = mEdmStorageProvider.delete(
                        "EnterpriseCertEnrollPolicy", values2);
                Log.d(TAG, "Result of handlePreAdminRemoval delete DB data -->  UID= " + installerUid + " | AppId = " + appId + " | Container= " + containerIDInt + " | res=" + res);
            }

        }

        /**
         * The no-argument form runs at background priority; the public entry points use the
         * priority constructor instead.
         */
        private AdminRemoveOperations() {
            super();
            mPriority = Process.THREAD_PRIORITY_BACKGROUND;
        }

        private AdminRemoveOperations(int priority) {
            super();

            // valid thread priorities range from -20 to 19
            if (priority < -20 || priority > 19) {
                // Out-of-range values fall back to default priority here, while
                // KeystoreUnlockOperations falls back to background priority.
                priority = Process.THREAD_PRIORITY_DEFAULT;
            }
            mPriority = priority;
            Log.d(TAG, "mPriority = " + mPriority);
        }

        /**
         * The priority is applied to the worker thread itself before any binding or remote calls.
         * params[0][0] holds the uid that was passed in.
         */
        @Override
        protected Void doInBackground(Integer[]... params) {

            Process.setThreadPriority(mPriority);

            int uid = params[0][0];

            removeAllCertificates(uid);

            if (isDelegatedAppSupported()) {
                removedDelegatedCertificates(uid);
            }


            return null;
        }
    }

    /**
     * Runs performKeyStoreUnlockedOperations for every protocol recorded for a user, binding each
     * service that is not cached. It runs on an AsyncTask worker because the bind waits block.
     */
    private class KeystoreUnlockOperations extends AsyncTask<Integer[], Void, Void> {
        private final int mPriority;

        private KeystoreUnlockOperations() {
            super();
            mPriority = Process.THREAD_PRIORITY_BACKGROUND;
        }

        private KeystoreUnlockOperations(int priority) {
            super();

            // valid thread priorities range from -20 to 19
            if (priority < -20 || priority > 19) {
                priority = Process.THREAD_PRIORITY_BACKGROUND;
            }
            mPriority = priority;
            Log.d(TAG, "mPriority = " + mPriority);

        }

        @Override
        protected Void doInBackground(Integer[]... params) {

            Process.setThreadPriority(mPriority);

            int containerId = params[0][0];

            ContentValues wValues = new ContentValues();
            wValues.put("containerID", containerId);

            // The HashSet drops duplicate protocol names, so rows from several agents for the same
            // protocol trigger only one call. The iteration order is not defined.
            List<String> protocols = new ArrayList<String>(new HashSet<String>(mEdmStorageProvider.getStringList("EnterpriseCertEnrollPolicy", "protocol", wValues)));

            HashMap<String, ICertEnrollmentService> serviceMap = null;
            if (mScepServiceMap.get(containerId) != null) {
                serviceMap = mScepServiceMap.get(containerId);
            }

            for (String protocol : protocols) {
                try {
                    // adminUid is -1 because no admin is involved. A bind made here therefore
                    // writes its row without cepAgentUid.
                    bindServiceAndCallPending(serviceMap, containerId, protocol, -1, false);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in notifyUserKeystoreUnlocked:", e);
                }
            }

            return null;
        }
    }

    /**
     * Handles status broadcasts from the enrollment service and package removals. Both arrive on
     * the main thread, so only non-blocking work happens here and removal cleanup is handed to an
     * AsyncTask.
     */
    class EnterpriseCEPpolicyReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (DBG) Log.d(TAG, "EnterpriseCEPpolicyReciever onReceive intent with action:" + intent.getAction());

            // Status extras are forwarded as they arrive. A missing CallerId defaults to 0, and a
            // missing Status defaults to -1.
            if (intent.getAction().equals("com.samsung.action.CEP_CERT_ENROLL"))
            {
                if (DBG) Log.d(TAG, "EnterpriseCEPpolicyReciever : CallerId: " + intent.getIntExtra("CallerId", 0));
                int mCallerId = intent.getIntExtra("CallerId", 0);
                // The delegator is checked so a delegated app's result reaches both the app and
                // the admin that delegated it.
                int delegatorUid = getDelegatorUid(mCallerId);

                // The delegated app gets the status with no permission requirement, and the
                // delegating admin gets the permission-protected copy plus the audit entry.
                if (delegatorUid != 0) {

                    sendBroadcastToDelegatedAgentStatus(intent.getStringExtra("UserCertHash"), intent.getStringExtra("TransactionId"), intent.getIntExtra("Status", -1), intent.getStringExtra("Alias"), intent.getStringExtra("ReferenceNo"), intent.getStringExtra("KeyStoreType"), mCallerId);

                    sendBroadcastToAgentStatus(intent.getStringExtra("UserCertHash"), intent.getStringExtra("TransactionId"), intent.getIntExtra("Status", -1), intent.getStringExtra("Alias"), intent.getStringExtra("ReferenceNo"), intent.getStringExtra("KeyStoreType"), delegatorUid);


                } else {
                    sendBroadcastToAgentStatus(intent.getStringExtra("UserCertHash"), intent.getStringExtra("TransactionId"), intent.getIntExtra("Status", -1), intent.getStringExtra("Alias"), intent.getStringExtra("ReferenceNo"), intent.getStringExtra("KeyStoreType"), mCallerId);
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

                int containerIDInt = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
                int installerUid = intent.getIntExtra(Intent.EXTRA_UID, -1);


                if (DBG) {
                    Log.d(TAG, "Package Removal -->  UID= " + installerUid +
                            " | UserHandle= " + containerIDInt + "| extra_Replacing=" + intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
                }

                // A removal that is part of an update or reinstall, with EXTRA_REPLACING true,
                // keeps the recorded bindings. Only real removals run cleanup for EXTRA_UID.
                Boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!replacing) {
                    Log.d(TAG, "Package actually removal");
                    new AdminRemoveOperations(Process.THREAD_PRIORITY_DEFAULT).execute(new Integer[][]{{installerUid}});
                }
            }
        }
    }

    /**
     * One connection object per bind, remembering the user and package it is for and which
     * hand-off queue to use. The package name is the cache key and the protocol column value.
     */
    public class SCEPConnection implements ServiceConnection, IBinder.DeathRecipient {

        String mCepProtocol = null;
        int mContainerUid = -1;
        boolean mWithThread = false;
        private IBinder mService = null;


        /**
         * thread selects interfaceQueueBlocking when true and interfaceQueuePolling when false,
         * and it must match the flag passed to bindToService for the same bind.
         */
        public SCEPConnection(int containerUid, String packageName, boolean thread) {

            mCepProtocol = packageName;
            mContainerUid = containerUid;
            mWithThread = thread;

        }

        /**
         * When the service process dies, every agent recorded for this user and protocol is told
         * twice, once under each action name. The cached interface is then dropped, and the user's
         * map is removed once it is empty. DB rows stay, so a later keystore unlock or removal can
         * rebind. Exceptions are logged only.
         */
        public void binderDied() {

            Log.e(TAG, "In Binder Died death receipient");

            try {
                ContentValues wValues = new ContentValues();
                wValues.put("containerID", mContainerUid);
                wValues.put("protocol", mCepProtocol);

                // The recipients come from the DB rather than the cache, so every agent that bound
                // this protocol in this user is told, not only the last one.
                List<Integer> uids = mEdmStorageProvider.getIntList("EnterpriseCertEnrollPolicy", "cepAgentUid", wValues);

                int cepUid = -1;
                for (int uid : uids) {
                    cepUid = uid;
                    sendBroadcastToCEPAgent("com.samsung.android.knox.intent.CEP_SERVICE_DISCONNECTED", cepUid, mContainerUid, mCepProtocol);
                    sendBroadcastToCEPAgent("com.samsung.action.knox.certenroll.CEP_SERVICE_DISCONNECTED", cepUid, mContainerUid, mCepProtocol);
                }

                Log.e(TAG, "SCEP Service has unexpectedly disconnected details:ContainerUid[" + mContainerUid + "] and PackageName[" + mCepProtocol + "]");

                if (mScepServiceMap != null && mScepServiceMap.get(mContainerUid) != null) {
                    HashMap<String,ICertEnrollmentService> serviceMap = mScepServiceMap.get(mContainerUid);
                    if (serviceMap.get(mCepProtocol) != null) {
                        serviceMap.remove(mCepProtocol);
                    }

                    if (serviceMap.size() == 0) {
                        mScepServiceMap.remove(mContainerUid);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in binderDied:", e);
            }
        }

        /**
         * Runs on the main looper. It converts the binder, offers it to the hand-off queue waited
         * on by bindToService, and links to death so binderDied cleans up if the process dies.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (this) {
                mService = service;
                if (DBG) Log.e(TAG, "onServiceConnected[" + mContainerUid + "] and PackageName[" + mCepProtocol + "] thread[" + mWithThread + "]");

                ICertEnrollmentService mService_BlobSign =
                        ICertEnrollmentService.Stub.asInterface(service);

                boolean ret = false;

                // offer waits up to 5 seconds for a free slot. The slot is normally empty, because
                // bindToService clears it before binding.
                if (mService_BlobSign != null) {
                    try {
                        if (mWithThread) {
                            interfaceQueueBlocking.offer(mService_BlobSign, 5000, TimeUnit.MILLISECONDS);
                        } else {
                            ret = interfaceQueuePolling.offer(mService_BlobSign, 5000, TimeUnit.MILLISECONDS);
                            if (DBG && ret) Log.d(TAG, "offer interface in blocking queue");
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }

                // The raw binder kept in mService is what gets unlinked in onServiceDisconnected.
                if (mService_BlobSign != null) {
                    try {
                        mService.linkToDeath(this, 0);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception in onServiceDisconneted:", e);
                    }
                }
            }
        }

        /**
         * Same agent notification and cache cleanup as binderDied, triggered by the framework's
         * disconnect callback. The death link is also removed, but only when the user still has a
         * map.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

            ContentValues wValues = new ContentValues();
            wValues.put("containerID", mContainerUid);
            wValues.put("protocol", mCepProtocol);

            // The recorded agent uids for this container and protocol are each notified under both
            // action names.
            List<Integer> uids = mEdmStorageProvider.getIntList("EnterpriseCertEnrollPolicy", "cepAgentUid", wValues);

            int cepUid = -1;
            for (int uid : uids) {
                cepUid = uid;
                sendBroadcastToCEPAgent("com.samsung.android.knox.intent.CEP_SERVICE_DISCONNECTED", cepUid, mContainerUid, mCepProtocol);
                sendBroadcastToCEPAgent("com.samsung.action.knox.certenroll.CEP_SERVICE_DISCONNECTED", cepUid, mContainerUid, mCepProtocol);
            }

            String packageName = name.getPackageName();

            if (DBG) {
                Log.e(TAG, "SCEP Service has unexpectedly disconnected details:ContainerUid[" + mContainerUid + "] and PackageName[" + packageName + "]");
            }

            // When binderDied has already removed this user's map, nothing is unlinked or removed
            // here.
            if (mScepServiceMap != null && mScepServiceMap.get(mContainerUid) != null) {
                try {
                    mService.unlinkToDeath(this, 0);
                } catch (Exception e) {
                    Log.e(TAG, "Death link does not exist \t");
                }

                HashMap<String,ICertEnrollmentService> serviceMap = mScepServiceMap.get(mContainerUid);
                if (serviceMap.get(mCepProtocol) != null) {
                    serviceMap.remove(mCepProtocol);
                }
                if (serviceMap.size() == 0) {
                    mScepServiceMap.remove(mContainerUid);
                }
            }
        }
    }

}
