/*
 * Runs a Binder policy service that keeps per-user DLP settings and an allow list of packages in a
 * storage helper, mirrors them in a per-user cache, and pushes them to the kernel through the
 * partition manager and to a per-user bound DLP service. Admin calls such as setDLPConfig check
 * permission and then go through setConfig, which applies each key, persists the bundle only if
 * every step succeeded, and reloads the cache from the database. Remote connections live in a
 * static map keyed by user id that the connection callbacks fill. bindToDLPService blocks on a
 * shared latch under a lock until a callback fires or the timeout passes. Static queries used by
 * other system code read the last constructed instance through sInstance and return fixed defaults
 * before one exists. Package broadcasts start the feeder setup, and the locked-boot broadcast
 * reloads the cache and re-sends stored settings.
 */
package com.android.server.enterprise.dlp;

import android.app.ActivityManager;
import android.app.ActivityManagerExt;
import android.app.IActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.UserInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.sec.enterprise.auditlog.AuditLog;
import android.text.TextUtils;

import com.android.internal.util.ArrayUtils;
import com.android.server.EnterprisePartitionManager;
import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmDLPStorageHelper;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.dlp.DLPPackageInfo;
import com.samsung.android.knox.dlp.IDLPManagerPolicy;
import com.samsung.android.knox.dlp.IFrameworkConnector;
import com.samsung.android.knox.dlp.XattrUtils;
import com.samsung.android.knox.dlp.log.DLPLog;
import com.sec.knox.container.util.PathTranslator;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DLPManagerPolicyService extends IDLPManagerPolicy.Stub implements EnterpriseServiceCallback {
    /**
     * Lock held across a whole bind attempt, so only one thread at a time replaces the shared
     * latch and waits on it.
     */
    private static final Object SERVICECONNECTIONWAIT = new Object();
    /**
     * Milliseconds that bindToDLPService waits for a connection callback: 200000 ms is 200
     * seconds.
     */
    private static final long SERVICE_CONNECTION_TIMEOUT = 200000;
    private static String TAG = "DLP_DLPManagerPolicyService";
    /**
     * Shared by every bind attempt: a new latch of count 1 is made per attempt, and both
     * onServiceConnected and onServiceDisconnected count it down, so a waiter wakes on either
     * callback.
     */
    private static CountDownLatch countDownLatch;
    /**
     * User id to live connection, written by the connection callbacks and read and removed from
     * binder threads, hence a concurrent map; an entry exists only after onServiceConnected has
     * run for that user.
     */
    private static Map<Integer, DLPServiceConnection> mDLPConnectionMap = new ConcurrentHashMap();
    /**
     * Static, so the null check in registerBootReceiver registers the boot receiver at most once,
     * even if more than one service object is built.
     */
    private static volatile BroadcastReceiver mBootReceiver = null;
    /**
     * Set at the end of the constructor and read by the static query methods, which return
     * defaults while it is still null.
     */
    private static volatile DLPManagerPolicyService sInstance = null;
    private DLPCacheHelper dlpCacheHelper = null;
    private EdmDLPStorageHelper dlpHelper = null;
    private Context mContext = null;
    private DLPProcessObserver mDLPProcessObserver = null;
    private PolicyServiceHelper mServiceHelper = null;
    private EnterpriseDLPpolicyReciever receiver = null;

    /**
     * Runs one call on the per-user DLP service off the calling thread, because binding can block
     * for up to the connection timeout; the opcode chosen at construction selects the call, and
     * the single Intent argument carries the user id and the call's parameters.
     */
    private class BindAsyncTask extends AsyncTask<Intent, Void, Void> {
        public static final int ACTIVATE = 2;
        public static final int DELETE_APP_DATA = 3;
        public static final int EXPIRY_AFTER = 1;
        public static final int FEEDER_INSTALLATION = 0;
        private int opcode;

        public BindAsyncTask(int opcode) {
            this.opcode = opcode;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Looks up the user's interface, binds if it is missing, and looks it up again, because
         * bindToDLPService returns nothing and the second lookup reads the map entry that
         * onServiceConnected wrote; remote and other exceptions are logged and the task always
         * returns null.
         */
        protected Void doInBackground(Intent... intents) {
            Intent oIntent = intents[0];
            try {
                // A missing user extra gives -1, which is passed on unchanged to the lookup and
                // the bind.
                int nUserId = oIntent.getIntExtra("android.intent.extra.user_handle", -1);
                // A null result also covers the case where getDLPInterface has just switched the
                // DLP service package on, so the bind that follows can resolve it.
                if (DLPManagerPolicyService.this.getDLPInterface(nUserId) == null) {
                    DLPManagerPolicyService.this.bindToDLPService(nUserId);
                }
                IFrameworkConnector oDLPService = DLPManagerPolicyService.this.getDLPInterface(nUserId);
                if (oDLPService == null) {
                    DLPLog.e(DLPManagerPolicyService.TAG, "BindAsyncTask:doInBackground:Couldn't bind to SamsungDLPService");
                    return null;
                }
                DLPLog.d(DLPManagerPolicyService.TAG, "BindAsyncTask:Switching to opcode : " + this.opcode);
                // The case labels are the literal values of the constants above: 0 feeder
                // installation, 1 expiry, 2 activation, 3 deleting app data.
                switch (this.opcode) {
                    case 0:
                        // Feeder case: runs only for an intent with an action, and takes the
                        // package name from the data URI's scheme-specific part, so
                        // "package:com.example.app" gives "com.example.app".
                        if (oIntent.getAction() != null) {
                            oDLPService.getDLPConfig(oIntent.getData().getEncodedSchemeSpecificPart());
                            break;
                        }
                        break;
                    case 1:
                        Bundle oBundle = oIntent.getExtras();
                        // Expiry case always passes true to switch file handling on; a missing
                        // ExpiryAfter extra becomes 0.
                        oDLPService.configureDLPFileHandling(true, oBundle.getInt("ExpiryAfter", 0));
                        break;
                    case 2:
                        Bundle bundle = oIntent.getExtras();
                        // Activation case passes the bundle's Activate flag, which is false when
                        // absent, together with the expiry, 0 when absent.
                        int nExpiryAfter = bundle.getInt("ExpiryAfter", 0);
                        boolean bActivated = bundle.getBoolean("Activate");
                        oDLPService.configureDLPFileHandling(bActivated, nExpiryAfter);
                        break;
                    case 3:
                        // Delete case: the package name comes from the extra that forceStopPackage
                        // puts on the intent.
                        oDLPService.deletePackageData(oIntent.getStringExtra("android.intent.extra.PACKAGE_NAME"));
                        break;
                }
            } catch (RemoteException e) {
                DLPLog.e(DLPManagerPolicyService.TAG, "RemoteException in bindAsyncTask:doInBackground: " + e.toString());
            } catch (Exception e2) {
                DLPLog.e(DLPManagerPolicyService.TAG, "in bindAsyncTask: doInBackground exception:" + e2.toString());
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Handles package-added and package-changed broadcasts for all users and starts the feeder
     * flow when a DLP agent is installed in a Knox user while MDM has not activated DLP.
     */
    class EnterpriseDLPpolicyReciever extends BroadcastReceiver {
        EnterpriseDLPpolicyReciever() {
        }

        public void onReceive(Context context, Intent intent) {
            // Acts only on broadcasts with an action whose user extra is a Knox user id; a missing
            // extra gives -1, which is passed to isKnoxId as is.
            if (intent.getAction() != null && SemPersonaManager.isKnoxId(intent.getIntExtra("android.intent.extra.user_handle", -1))) {
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                int userId = intent.getIntExtra("android.intent.extra.user_handle", -1);
                if (intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_ADDED") || intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_CHANGED")) {
                    // Once MDM has activated DLP for the user, installs and updates are only
                    // logged, so admin settings are not replaced by the feeder configuration.
                    if (!DLPManagerPolicyService.this.mServiceHelper.isMdmActivated(userId)) {
                        DLPLog.d(DLPManagerPolicyService.TAG, "MDM is not activated, Executing feeder flow");
                        Bundle metaData = DLPManagerPolicyService.this.mServiceHelper.getPackageMetaData(packageName, userId);
                        // The package counts as an agent only when its metadata key component_type
                        // equals "dlp_agent", ignoring case; the same broadcast intent is handed
                        // to the task, which reads the user and package from it.
                        if (metaData != null && "dlp_agent".equalsIgnoreCase(metaData.getString("component_type"))) {
                            new BindAsyncTask(0).execute(new Intent[]{intent});
                        }
                        return;
                    }
                    DLPLog.d(DLPManagerPolicyService.TAG, "MDM has activated DLP, doing nothing on package install/update/uninstall !");
                }
            }
        }
    }

    /**
     * Connection to the DLP service of one user; static so it holds no reference to the outer
     * service, and it publishes itself in the shared map only once it is connected.
     */
    static class DLPServiceConnection implements ServiceConnection {
        private IFrameworkConnector mDLPInterface = null;
        private int mUserInfoId;

        public DLPServiceConnection(int userInfoId) {
            this.mUserInfoId = userInfoId;
        }

        public IFrameworkConnector getDLPService() {
            return this.mDLPInterface;
        }

        /**
         * Stores the interface, replaces any older map entry for the user, and only then counts
         * down the latch, so a thread waiting in bindToDLPService finds the entry as soon as it
         * wakes.
         */
        public void onServiceConnected(ComponentName className, IBinder service) {
            this.mDLPInterface = IFrameworkConnector.Stub.asInterface(service);
            if (DLPManagerPolicyService.mDLPConnectionMap.containsKey(Integer.valueOf(this.mUserInfoId))) {
                DLPManagerPolicyService.mDLPConnectionMap.remove(Integer.valueOf(this.mUserInfoId));
            }
            DLPManagerPolicyService.mDLPConnectionMap.put(Integer.valueOf(this.mUserInfoId), this);
            if (DLPManagerPolicyService.countDownLatch != null) {
                DLPManagerPolicyService.countDownLatch.countDown();
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onServiceConnected DLPServiceConnection: Service connection: ");
            stringBuilder.append(toString());
            stringBuilder.append(" UserId: ");
            stringBuilder.append(this.mUserInfoId);
            stringBuilder.append(" DLP Interface: ");
            stringBuilder.append(this.mDLPInterface);
            stringBuilder.append(" DLP ComponentName className: ");
            stringBuilder.append(className.flattenToString());
            DLPLog.d(DLPManagerPolicyService.TAG, stringBuilder.toString());
        }

        /**
         * Clears the interface and counts down the latch so a pending bind does not wait the full
         * timeout, then drops the user's map entry by key, so the next getDLPInterface misses and
         * callers bind again.
         */
        public void onServiceDisconnected(ComponentName className) {
            this.mDLPInterface = null;
            if (DLPManagerPolicyService.countDownLatch != null) {
                DLPManagerPolicyService.countDownLatch.countDown();
            }
            if (DLPManagerPolicyService.mDLPConnectionMap.containsKey(Integer.valueOf(this.mUserInfoId))) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("onServiceDisconnected: DLPServiceConnection Removing the Entry from MAPs for UID: ");
                stringBuilder.append(this.mUserInfoId);
                DLPLog.d(DLPManagerPolicyService.TAG, stringBuilder.toString());
                DLPManagerPolicyService.mDLPConnectionMap.remove(Integer.valueOf(this.mUserInfoId));
            }
        }
    }

    /**
     * Builds the helpers in dependency order: the process observer, the storage helper, then the
     * policy and cache helpers that take it, then the two receivers. An exception skips the
     * remaining steps and is only logged, and sInstance is assigned in either case.
     */
    public DLPManagerPolicyService(Context context) {
        this.mContext = context;
        try {
            this.mDLPProcessObserver = DLPProcessObserver.getInstance(this.mContext);
            getDLPHelperInstance();
            getServiceHelperInstance(context, this.dlpHelper);
            getDlpCacheHelper();
            registerEnterpriseDLPpolicyReciever();
            registerBootReceiver();
        } catch (Exception e) {
            DLPLog.e(TAG, "DLPManagerPolicyService Constructor >> Exception Occured");
        }
        sInstance = this;
    }

    /**
     * Lazily creates the storage helper; many methods call this to make sure dlpHelper is set
     * before they use the field directly.
     */
    private EdmDLPStorageHelper getDLPHelperInstance() {
        if (this.dlpHelper == null) {
            this.dlpHelper = EdmDLPStorageHelper.getInstance(this.mContext);
        }
        return this.dlpHelper;
    }

    /**
     * Lazily creates the policy helper; the storage helper argument matters only on the first
     * call.
     */
    private PolicyServiceHelper getServiceHelperInstance(Context context, EdmDLPStorageHelper dlpHelper) {
        if (this.mServiceHelper == null) {
            this.mServiceHelper = PolicyServiceHelper.getInstance(context, dlpHelper);
        }
        return this.mServiceHelper;
    }

    /**
     * Lazily builds the cache helper over the storage helper, which getDLPHelperInstance creates
     * first if needed.
     */
    private DLPCacheHelper getDlpCacheHelper() {
        if (this.dlpCacheHelper == null) {
            this.dlpCacheHelper = new DLPCacheHelper(getDLPHelperInstance());
        }
        return this.dlpCacheHelper;
    }

    /**
     * A map hit returns that connection's interface, which can be null if the service disconnected
     * in between. On a miss it runs under the service's own identity and, if the DLP service
     * package is not in the enabled state (1 in PackageManager) for the user, enables it; a miss
     * always returns null so the caller binds next.
     */
    private IFrameworkConnector getDLPInterface(int uid) {
        if (mDLPConnectionMap.containsKey(Integer.valueOf(uid))) {
            return mDLPConnectionMap.get(Integer.valueOf(uid)).getDLPService();
        }
        long token = Binder.clearCallingIdentity();
        try {
            IPackageManager pm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
            if (pm.getApplicationEnabledSetting("com.samsung.android.dlp.service", uid) != 1) {
                pm.setApplicationEnabledSetting("com.samsung.android.dlp.service", 1, 0, uid, null);
                DLPLog.d(TAG, "DLP : dlp service enabled");
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getDLPInterface exception :");
            stringBuilder.append(e.getMessage());
            DLPLog.e(TAG, stringBuilder.toString());
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return null;
    }

    /**
     * Resolves the internal bind action to services in the given user, binds to the first match
     * that accepts, and waits until the connection callback or the timeout; the result reaches
     * callers only through the shared map.
     */
    private void bindToDLPService(int uId) {
        DLPServiceConnection serviceConnection = new DLPServiceConnection(uId);
        String action = "com.samsung.android.knox.intent.action.DLP_SERVICE_BIND_INTERNAL";
        Intent intent = new Intent(action);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("In bindToDLPService: action is: ");
        stringBuilder.append(intent.getAction());
        stringBuilder.append(" uId is: ");
        stringBuilder.append(uId);
        DLPLog.d(TAG, stringBuilder.toString());
        // Holding the lock keeps another thread from swapping the static latch while this one
        // waits on it; this thread does not hold the lock inside the callbacks.
        synchronized (SERVICECONNECTIONWAIT) {
            // Query and bind run under the service's own identity rather than the binder caller's;
            // the finally block restores the caller.
            long token = Binder.clearCallingIdentity();
            try {
                PackageManager pm = this.mContext.getPackageManager();
                UserHandle user = new UserHandle(uId);
                if (pm != null) {
                    List<ResolveInfo> listservice = pm.queryIntentServicesAsUser(intent, 0, uId);
                    // No resolved service means nothing is bound and the caller's next lookup
                    // returns null.
                    if (!ArrayUtils.isEmpty(listservice)) {
                        for (ResolveInfo packageInfo : listservice) {
                            intent.setComponent(new ComponentName(packageInfo.serviceInfo.applicationInfo.packageName, packageInfo.serviceInfo.name));
                            // The latch is created before bindServiceAsUser, so a callback that
                            // arrives quickly counts down this attempt's latch and not an old one.
                            countDownLatch = new CountDownLatch(1);
                            // Flag 1 is Context.BIND_AUTO_CREATE, which starts the service if it
                            // is not running.
                            if (this.mContext.bindServiceAsUser(intent, serviceConnection, 1, user)) {
                                DLPLog.d(TAG, "In bindToService: Success >>> Bind DLP service");
                                // Wait until onServiceConnected releases the latch or the timeout expires
                                try {
                                    // A timeout returns false and is only logged; the loop still
                                    // ends, and the caller sees whatever the map holds.
                                    if (!countDownLatch.await(SERVICE_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)) {
                                        DLPLog.e(TAG, "In bindToService: CoutnDownLatch return false");
                                    }
                                } catch (InterruptedException e) {
                                    StringBuilder stringBuilder2 = new StringBuilder();
                                    stringBuilder2.append("In bindToService: InterruptedException: ");
                                    stringBuilder2.append(e.toString());
                                    DLPLog.e(TAG, stringBuilder2.toString());
                                }
                                break;
                            }
                            // A refused bind moves on to the next resolved service, with a fresh
                            // latch and the same connection object.
                            DLPLog.e(TAG, "In bindToService: Fail to bind to DLP service");
                        }
                    }
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }
    }

    public void onAdminAdded(int adminUid) {
    }

    /**
     * Turns the admin uid into its user id, unbinds and forgets that user's DLP connection if one
     * is held, and clears the cached settings for the user. Example: uid 1010123 gives user id 10,
     * because each user's range holds 100000 uids.
     */
    public void onAdminRemoved(int uid) {
        int userId = UserHandle.getUserId(uid);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onAdminRemoved called for ContainerId : ");
        stringBuilder.append(userId);
        stringBuilder.append(" and adminUid: ");
        stringBuilder.append(uid);
        DLPLog.i(TAG, stringBuilder.toString());
        if (mDLPConnectionMap.containsKey(Integer.valueOf(userId))) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("onAdminRemoved connection object found for userId: ");
            stringBuilder2.append(userId);
            stringBuilder2.append("removing ...");
            DLPLog.d(TAG, stringBuilder2.toString());
            // The null check covers an entry removed by onServiceDisconnected between containsKey
            // and remove.
            DLPServiceConnection connection = mDLPConnectionMap.remove(Integer.valueOf(userId));
            if (connection != null) {
                this.mContext.unbindService(connection);
            }
        }
        DLPCacheHelper.clearCacheForUser(userId);
    }

    public void systemReady() {
    }

    public void onPreAdminRemoval(int uid) {
    }

    /**
     * Kills the package's background processes and force-stops it in the given user, then queues a
     * delete-app-data task for the DLP service; a null package name does nothing. The task runs in
     * the background, so this returns before the data is deleted.
     */
    private void forceStopPackage(int nUserId, String packageName) {
        if (packageName != null) {
            long origId = Binder.clearCallingIdentity();
            try {
                IActivityManager ams = ActivityManager.getService();
                ams.killBackgroundProcesses(packageName, nUserId);
                ams.forceStopPackage(packageName, nUserId);
                Intent intent = new Intent();
                intent.putExtra("android.intent.extra.user_handle", nUserId);
                intent.putExtra("android.intent.extra.PACKAGE_NAME", packageName);
                new BindAsyncTask(3).execute(new Intent[]{intent});
            } catch (RemoteException e) {
                DLPLog.e(TAG, "forceStopPackage: " + e);
            } finally {
                Binder.restoreCallingIdentity(origId);
            }
            // Logged even when the activity manager call threw and the delete task was never
            // queued.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("DLP App [");
            stringBuilder.append(packageName);
            stringBuilder.append("] force closed !");
            DLPLog.d(TAG, stringBuilder.toString());
        }
    }

    /**
     * Static hook used on activity launches; only the intent and activity info reach the helper,
     * and before the service exists it returns true, so launches are not blocked.
     */
    public static boolean checkLaunchIntentForAccessDLP(Intent launchIntent, ActivityInfo aInfo, int id, int callingUid, String callingPkg, int startFlags, int callingPid) {
        if (sInstance != null) {
            return sInstance.mServiceHelper.checkLaunchIntentForAccessDLPInternal(launchIntent, aInfo);
        }
        DLPLog.e(TAG, "checkLaunchIntentForAccessDLP() DLP is not instantiated");
        return true;
    }

    /**
     * Reads only the in-memory cache, so the result follows the last cache reload and not the
     * database; no instance or no cache for the user gives false.
     */
    public static boolean isActivated(int userId) {
        boolean isActivated = false;
        if (sInstance == null) {
            DLPLog.e(TAG, "isActivated() DLP is not instantiated");
            return false;
        }
        DLPCache dlpCache = sInstance.dlpCacheHelper.getDLPCache(userId);
        if (dlpCache != null) {
            isActivated = dlpCache.isActivated;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isActivated : DLP activated: ");
        stringBuilder.append(isActivated);
        stringBuilder.append("for userId: ");
        stringBuilder.append(userId);
        DLPLog.d(TAG, stringBuilder.toString());
        return isActivated;
    }

    /**
     * For an active user and an app id other than 1000, checks each package sharing the uid; the
     * first one whose access value is 16 hands the whole package array and uid to the policy
     * helper. Any other case returns false, including a uid with no packages.
     */
    public static boolean isFirewallDenyRuleEnabledForUid(Context context, int uid) {
        int userId = UserHandle.getUserId(uid);
        if (isActivated(userId) && UserHandle.getAppId(uid) != 1000) {
            String[] pkgNames = context.getPackageManager().getPackagesForUid(uid);
            if (pkgNames == null) {
                DLPLog.e(TAG, "pkgNames is null");
                return false;
            }
            for (String pkgName : pkgNames) {
                if (16 == getAccessInfo(userId, pkgName)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Package is consumer app:");
                    stringBuilder.append(pkgName);
                    DLPLog.d(TAG, stringBuilder.toString());
                    return sInstance.mServiceHelper.isFirewallRuleEnabled(context, pkgNames, uid);
                }
            }
        }
        return false;
    }

    /**
     * Reads the lock state from the storage helper rather than the cache; only a stored value of 1
     * counts as locked, and no instance gives false.
     */
    public static boolean isLocked(int userId) {
        if (sInstance == null) {
            DLPLog.e(TAG, "isLocked() DLP is not instantiated");
            return false;
        }
        int isLocked = sInstance.getDLPHelperInstance().isLocked(userId);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isLocked() END ");
        stringBuilder.append(isLocked);
        DLPLog.d(TAG, stringBuilder.toString());
        return isLocked == 1;
    }

    /**
     * Returns 0 unless the service exists and DLP is active for the user. An allow-list value of 0
     * gives 8 and a value of 1 gives 16; a package not listed gives 32 if it is one of the three
     * storage providers checked, else 0. Example: the media provider, not listed, gives 32; listed
     * with 1, it gives 16, because the allow list is checked first.
     */
    public static int getAccessInfo(int nUserId, String packageName) {
        int nState = 0;
        int nWhitelisted = -1;
        int accessInfo = 0;
        if (sInstance != null && isActivated(nUserId)) {
            DLPCache currentDLPCache = sInstance.dlpCacheHelper.getDLPCache(nUserId);
            if (currentDLPCache != null && currentDLPCache.mWhitelistedPkgs.containsKey(packageName)) {
                nWhitelisted = currentDLPCache.mWhitelistedPkgs.get(packageName).intValue();
            }
            if (nWhitelisted == 0) {
                nState = 8;
            } else if (nWhitelisted == 1) {
                nState = 16;
            } else if ("com.android.providers.media".equals(packageName)) {
                nState = 32;
            } else if ("com.android.providers.downloads".equals(packageName)) {
                nState = 32;
            } else if ("com.android.externalstorage".equals(packageName)) {
                nState = 32;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getAccessInfo END ");
            stringBuilder.append(nUserId);
            stringBuilder.append("/");
            stringBuilder.append(nWhitelisted);
            stringBuilder.append("/");
            stringBuilder.append(nState);
            stringBuilder.append("/");
            stringBuilder.append(packageName);
            DLPLog.d(TAG, stringBuilder.toString());
            accessInfo = nState;
        }
        return accessInfo;
    }

    /**
     * Applies a new config bundle key group by key group: expiry, audit events, extensions,
     * domains, lock, activation. Each group has its own try block, so a failure in one does not
     * skip the rest. Failures in expiry, lock and activation, and an unset extension list, clear
     * success; failures in audit and domains do not. The bundle, including values rewritten here,
     * is persisted and the cache reloaded only when success still holds.
     */
    private boolean setConfig(ContextInfo cxtInfo, Bundle dlpConfig) {
        int userId = cxtInfo.mContainerId;
        // The stored config is read once, before any change, and serves as the baseline for
        // detecting changed expiry, lock and activation values.
        Bundle oConfig = this.mServiceHelper.getConfig(cxtInfo);
        boolean success;
        if (dlpConfig != null) {
            success = true;
            // Set when the expiry task already activates DLP, so no separate activation task is started
            boolean expiryTaskActivates = false;
            try {
                if (dlpConfig.containsKey("ExpiryAfter")) {
                    int nExp = dlpConfig.getInt("ExpiryAfter", 0);
                    // Expiry is applied only when nothing is stored yet or the value differs:
                    // stored 7 and new 7 skips the whole block, while stored 7 and new 14 applies
                    // it.
                    if (oConfig == null || nExp != oConfig.getInt("ExpiryAfter", 0)) {
                        String str = TAG;
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("DLP : In setDLPExpiry userId : ");
                        stringBuilder2.append(userId);
                        stringBuilder2.append(" expiry_after : ");
                        stringBuilder2.append(nExp);
                        DLPLog.d(str, stringBuilder2.toString());
                        // The helper stores the expiry and the kernel is sent the same value under
                        // the service's identity; success follows only the helper's result.
                        boolean expirySet = this.mServiceHelper.setDLPAdminExpiry(userId, nExp);
                        long token = Binder.clearCallingIdentity();
                        try {
                            EnterprisePartitionManager.getInstance(this.mContext).sendDLPCommand(3, 2, userId, nExp);
                        } finally {
                            Binder.restoreCallingIdentity(token);
                        }
                        success = expirySet;
                        // When the same bundle also turns DLP on, the expiry task already calls
                        // configureDLPFileHandling(true, expiry), so the activation block below
                        // skips its own task.
                        if (dlpConfig.getBoolean("Activate")) {
                            expiryTaskActivates = true;
                            Intent intent = new Intent();
                            intent.putExtra("android.intent.extra.user_handle", userId);
                            intent.putExtras(dlpConfig);
                            new BindAsyncTask(1).execute(new Intent[]{intent});
                        }
                    }
                }
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("setConfig Exception: ");
                stringBuilder.append(e.getMessage());
                DLPLog.e(TAG, stringBuilder.toString());
                getDLPHelperInstance().addDumpLog(cxtInfo, "setConfig Exception: " + e.getMessage());
                success = false;
            }
            try {
                // Audit settings need Knox version 280 and at least one of the five event keys.
                // The computed flag is written back into the bundle as AUDIT, so it is persisted
                // with the config and re-sent from there by the boot receiver.
                if (SemPersonaManager.isKnoxVersionSupported(280)) {
                    if (dlpConfig.containsKey("CREATE") || dlpConfig.containsKey("OPEN") || dlpConfig.containsKey("RENAME") || dlpConfig.containsKey("EXPIRED") || dlpConfig.containsKey("UNAUTHORIZED")) {
                        int nAuditFlag = this.mServiceHelper.getIntValueForAuditEvents(dlpConfig);
                        dlpConfig.putInt("AUDIT", nAuditFlag);
                        this.mServiceHelper.sendSetDLPAuditEPMDCommand(nAuditFlag, userId);
                    }
                } else {
                    DLPLog.e(TAG, "Knox version not supported for DLP Audit events.");
                }
            } catch (Exception e3) {
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("setConfig exception:");
                stringBuilder3.append(e3.getMessage());
                DLPLog.e(TAG, stringBuilder3.toString());
                getDLPHelperInstance().addDumpLog(cxtInfo, "setConfig Exception: " + e3.getMessage());
            }
            try {
                // Extensions need Knox version 270. The merged list goes to the helper, and the
                // raw string goes to the kernel command only when the merged list is non-empty; an
                // empty merged list leaves extensionSet false, which clears success.
                if (SemPersonaManager.isKnoxVersionSupported(270)) {
                    if (dlpConfig.containsKey("Extensions")) {
                        String strExtns = dlpConfig.getString("Extensions");
                        String mergedExtns = DLPUtils.getMergedExtensions(strExtns);
                        boolean extensionSet = false;
                        if (!(mergedExtns == null || mergedExtns.isEmpty())) {
                            extensionSet = this.mServiceHelper.setDLPExtension(userId, mergedExtns);
                            if (extensionSet) {
                                StringBuilder stringBuilder4 = new StringBuilder();
                                stringBuilder4.append("DLP : Extensions set for user: ");
                                stringBuilder4.append(userId);
                                stringBuilder4.append(" [");
                                stringBuilder4.append(mergedExtns);
                                stringBuilder4.append("]");
                                DLPLog.d(TAG, stringBuilder4.toString());
                            }
                            this.mServiceHelper.sendSetExtensionEPMDCommand(strExtns, userId);
                        }
                        success = success && extensionSet;
                    }
                } else {
                    DLPLog.e(TAG, "Knox version not supported for extension");
                }
            } catch (Exception e4) {
                StringBuilder stringBuilder5 = new StringBuilder();
                stringBuilder5.append("setConfig Exception: ");
                stringBuilder5.append(e4.getMessage());
                DLPLog.e(TAG, stringBuilder5.toString());
                getDLPHelperInstance().addDumpLog(cxtInfo, "setConfig Exception: " + e4.getMessage());
            }
            try {
                if (SemPersonaManager.isKnoxVersionSupported(280)) {
                    if (dlpConfig.containsKey("Domains")) {
                        String strDomains = dlpConfig.getString("Domains");
                        // The reformatted domain list replaces the original in the bundle only
                        // when non-empty; otherwise the original string is persisted unchanged,
                        // and this group never affects success.
                        strDomains = DLPUtils.getFormatedDomainList(strDomains);
                        if (!(strDomains == null || strDomains.isEmpty())) {
                            StringBuilder stringBuilder6 = new StringBuilder();
                            stringBuilder6.append("DLP : Domain set for user: ");
                            stringBuilder6.append(userId);
                            stringBuilder6.append(" [");
                            stringBuilder6.append(strDomains);
                            stringBuilder6.append("]");
                            DLPLog.d(TAG, stringBuilder6.toString());
                            dlpConfig.putString("Domains", strDomains);
                        }
                    }
                } else {
                    DLPLog.e(TAG, "Knox version not supported for domains list");
                }
            } catch (Exception e5) {
                StringBuilder stringBuilder7 = new StringBuilder();
                stringBuilder7.append("setConfig exception:");
                stringBuilder7.append(e5.getMessage());
                DLPLog.e(TAG, stringBuilder7.toString());
                getDLPHelperInstance().addDumpLog(cxtInfo, "setConfig Exception: " + e5.getMessage());
            }
            StringBuilder stringBuilder8;
            try {
                if (dlpConfig.containsKey("Lock")) {
                    boolean lock = dlpConfig.getBoolean("Lock");
                    StringBuilder stringBuilder9 = new StringBuilder();
                    stringBuilder9.append("DLP : isLocked : ");
                    stringBuilder9.append(lock);
                    DLPLog.d(TAG, stringBuilder9.toString());
                    // Lock is applied only when it differs from the stored value; when locking,
                    // each allow-listed app is force-stopped before the new state is stored.
                    if (lock != oConfig.getBoolean("Lock")) {
                        String pkgName;
                        if (lock) {
                            List<DLPPackageInfo> whitelistUpdatedApps = this.dlpHelper.getWhitelistApps(cxtInfo);
                            if (whitelistUpdatedApps != null) {
                                for (DLPPackageInfo app : whitelistUpdatedApps) {
                                    if (app.appIdentity != null) {
                                        pkgName = app.appIdentity.getPackageName();
                                        forceStopPackage(userId, pkgName);
                                    }
                                }
                            }
                        }
                        boolean lockSet = this.mServiceHelper.setDLPLock(userId, lock);
                        success = success && lockSet;
                    }
                }
            } catch (Exception e6) {
                stringBuilder8 = new StringBuilder();
                stringBuilder8.append("setConfig exception:");
                stringBuilder8.append(e6.getMessage());
                DLPLog.e(TAG, stringBuilder8.toString());
                getDLPHelperInstance().addDumpLog(cxtInfo, "setConfig Exception: " + e6.getMessage());
                success = false;
            }
            try {
                if (dlpConfig.containsKey("Activate")) {
                    boolean activate2 = dlpConfig.getBoolean("Activate");
                    // A change in activation force-stops every allow-listed app and the media
                    // provider, then queues the activation task unless the expiry task already
                    // covers it, and registers or unregisters the process observer to match the
                    // new state.
                    if (activate2 != oConfig.getBoolean("Activate")) {
                        String pkgName2;
                        List<DLPPackageInfo> whitelistUpdatedApps2 = this.dlpHelper.getWhitelistApps(cxtInfo);
                        if (whitelistUpdatedApps2 != null) {
                            for (DLPPackageInfo app2 : whitelistUpdatedApps2) {
                                if (app2.appIdentity != null) {
                                    pkgName2 = app2.appIdentity.getPackageName();
                                    forceStopPackage(userId, pkgName2);
                                }
                            }
                        }
                        forceStopPackage(userId, "com.android.providers.media");
                        StringBuilder stringBuilder10 = new StringBuilder();
                        stringBuilder10.append("DLP : isActivated : ");
                        stringBuilder10.append(activate2);
                        DLPLog.d(TAG, stringBuilder10.toString());
                        if (!expiryTaskActivates) {
                            Intent intent2 = new Intent();
                            intent2.putExtra("android.intent.extra.user_handle", userId);
                            intent2.putExtras(dlpConfig);
                            new BindAsyncTask(2).execute(new Intent[]{intent2});
                        }
                        if (activate2) {
                            this.mDLPProcessObserver.registerObserver();
                        } else {
                            this.mDLPProcessObserver.unregister();
                        }
                    }
                }
            } catch (Exception e7) {
                stringBuilder8 = new StringBuilder();
                stringBuilder8.append("setConfig exception:");
                stringBuilder8.append(e7.getMessage());
                DLPLog.e(TAG, stringBuilder8.toString());
                getDLPHelperInstance().addDumpLog(cxtInfo, "setConfig Exception: " + e7.getMessage());
                success = false;
            }
        } else {
            DLPLog.e(TAG, "DLP: config is null");
            success = false;
        }
        DLPLog.d(TAG, "setConfig: Adding/Updating DLP cache for userId: " + userId);
        boolean success5;
        // The cache reload runs only after a successful write, so a failed setConfig leaves the
        // cache on the previous settings, and the method returns the reload result; a null bundle
        // goes straight to false.
        if (success && this.dlpHelper.setDLPConfig(cxtInfo, dlpConfig)) {
            success5 = this.dlpCacheHelper.updateUserDLPCacheFromDB(cxtInfo);
        } else {
            success5 = false;
        }
        return success5;
    }

    /**
     * Read path with no permission check; returns null for a null context, otherwise whatever the
     * policy helper builds for that context.
     */
    public Bundle getDLPConfig(ContextInfo cxtInfo) throws RemoteException {
        if (cxtInfo == null || getDLPHelperInstance() == null) {
            DLPLog.e(TAG, "In getDLPConfig: ctx or dlpHelper is not initialized");
            return null;
        }
        return this.mServiceHelper.getConfig(cxtInfo);
    }

    /**
     * The permission check returns the ContextInfo used from then on, and null rejects the call.
     * The DLP kernel must be present; the feeder-to-MDM migration runs on the incoming bundle
     * before setConfig applies it.
     */
    public boolean setDLPConfig(ContextInfo cxtInfo, Bundle dlpConfig) throws RemoteException {
        ContextInfo ctx = this.mServiceHelper.enforceKnoxDLPPermission(cxtInfo);
        if (ctx == null || getDLPHelperInstance() == null) {
            return false;
        }
        if (this.mServiceHelper.isDLPKernelEnabled()) {
            this.mServiceHelper.feederToMdmMigration(ctx, dlpConfig);
            return setConfig(ctx, dlpConfig);
        }
        getDLPHelperInstance().addDumpLog(ctx, "setDLPConfig /dev/sdp_dlp is not found, need to port DLP Kernel");
        DLPLog.e(TAG, "In setDLPConfig: /dev/sdp_dlp is not found");
        return false;
    }

    /**
     * Runs the migration with the stored config, and while DLP is active force-stops each incoming
     * package not yet listed under that name and signature, before the list changes. The cache is
     * reloaded only when the helper's add succeeds; null entries and entries without an identity
     * are skipped.
     */
    public boolean addPackagesToAllowDLPWhiteList(ContextInfo cxtInfo, List<DLPPackageInfo> whiteList) throws RemoteException {
        ContextInfo ctx = this.mServiceHelper.enforceKnoxDLPPermission(cxtInfo);
        if (ctx == null || whiteList == null || getDLPHelperInstance() == null) {
            return false;
        }
        int userId = ctx.mContainerId;
        Bundle oConfig = this.dlpHelper.getDLPConfig(ctx);
        this.mServiceHelper.feederToMdmMigration(ctx, oConfig);
        if (isActivated(userId)) {
            for (DLPPackageInfo app : whiteList) {
                if (app != null) {
                    AppIdentity appIdentity = app.appIdentity;
                    if (appIdentity != null) {
                        String pkgName = appIdentity.getPackageName();
                        String pkgSign = appIdentity.getSignature();
                        boolean isContains = this.dlpHelper.isListAppsContainsDLPPackageInfo(ctx, pkgName, pkgSign);
                        if (!isContains) {
                            forceStopPackage(userId, pkgName);
                        }
                    }
                }
            }
        }
        boolean result = false;
        if (this.mServiceHelper.addPackagesToAllowWhiteList(ctx, whiteList)) {
            result = this.dlpCacheHelper.updateUserDLPCacheFromDB(ctx);
        }
        return result;
    }

    /**
     * Read path with no permission check; a null context returns null.
     */
    public List<DLPPackageInfo> getPackagesFromAllowDLPWhiteList(ContextInfo cxtInfo) throws RemoteException {
        if (cxtInfo == null || getDLPHelperInstance() == null) {
            DLPLog.e(TAG, "In getPackagesFromAllowDLPWhiteList: ctxinfo is null or dlpHelper is not initialized");
            return null;
        }
        return this.mServiceHelper.getPackagesFromAllowWhiteList(cxtInfo);
    }

    /**
     * While DLP is active, force-stops each named package that is currently listed, with no
     * signature given to the lookup, before removing the names. The cache is reloaded only when
     * the helper's removal succeeds.
     */
    public boolean removePackagesFromAllowDLPWhiteList(ContextInfo cxtInfo, List<String> packageList) throws RemoteException {
        ContextInfo ctx = this.mServiceHelper.enforceKnoxDLPPermission(cxtInfo);
        if (ctx == null || packageList == null || getDLPHelperInstance() == null) {
            return false;
        }
        this.mServiceHelper.feederToMdmMigration(ctx, this.dlpHelper.getDLPConfig(ctx));
        int userId = ctx.mContainerId;
        if (isActivated(userId)) {
            for (String packageName : packageList) {
                if (this.dlpHelper.isListAppsContainsDLPPackageInfo(ctx, packageName, null)) {
                    forceStopPackage(userId, packageName);
                }
            }
        }
        boolean result = false;
        if (this.mServiceHelper.removePackagesFromAllowWhiteList(ctx, packageList)) {
            result = this.dlpCacheHelper.updateUserDLPCacheFromDB(ctx);
        }
        return result;
    }

    /**
     * Binder entry point that returns the cached activation state through the static isActivated.
     */
    public boolean isDLPActivated(int nUserId) {
        return isActivated(nUserId);
    }

    /**
     * Accepts only a caller whose uid equals the media provider's or the downloads provider's uid
     * in the target container; any exception during that check also returns false. It then
     * translates the path for the container, falling back to the given path when translation is
     * empty, and sends the open notice to the kernel under the service's identity.
     */
    public boolean notifyDLPOpenedFile(ContextInfo cxtInfo, int processId, String filePath) throws RemoteException {
        if (cxtInfo == null) {
            DLPLog.e(TAG, "DLP: notifyDLPOpenedFile: cxtInfo is null, returning false!");
            return false;
        }
        try {
            int callingUid = Binder.getCallingUid();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("notifyDLPOpenedFile() called with containerID = ");
            stringBuilder.append(cxtInfo.mContainerId);
            stringBuilder.append(" processId = ");
            stringBuilder.append(processId);
            stringBuilder.append(" filePath = ");
            stringBuilder.append(filePath);
            stringBuilder.append("Calling UID = ");
            stringBuilder.append(callingUid);
            DLPLog.d(TAG, stringBuilder.toString());
            PackageManager pm = this.mContext.getPackageManager();
            if (callingUid != pm.getPackageUidAsUser("com.android.providers.media", cxtInfo.mContainerId)
                    && callingUid != pm.getPackageUidAsUser("com.android.providers.downloads", cxtInfo.mContainerId)) {
                DLPLog.e(TAG, "notifyDLPOpenedFile() caller is not authorised permission denied");
                return false;
            }
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Exception occured : ");
            stringBuilder2.append(e.toString());
            DLPLog.e(TAG, stringBuilder2.toString());
            return false;
        }
        long token = Binder.clearCallingIdentity();
        try {
            String realPath = PathTranslator.getRealPath(filePath, cxtInfo.mContainerId);
            if (TextUtils.isEmpty(realPath)) {
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("path translation failed for ");
                stringBuilder3.append(filePath);
                DLPLog.d(TAG, stringBuilder3.toString());
                realPath = filePath;
            }
            return EnterprisePartitionManager.getInstance(this.mContext).sendDLPCommand(4, 3, cxtInfo.mContainerId, processId, realPath);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Writes an audit entry for a DLP file event when the caller is uid 1000 or a platform or
     * provider package, and the uid argument, used here as the user id, has cached settings. The
     * opcode selects which cached audit flag must be set; exceptions are logged and swallowed.
     */
    public void addToAuditLog(String path, String result, int pid, String callerPkg, int opCode, int uid) {
        int callingUid = Binder.getCallingUid();
        String callerPackage = this.mServiceHelper.checkCaller();
        long token = Binder.clearCallingIdentity();
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("callingUid : ");
            stringBuilder.append(callingUid);
            stringBuilder.append(" Actual callerPackage : ");
            stringBuilder.append(callerPackage);
            stringBuilder.append(" Audit logging with pkg : ");
            stringBuilder.append(callerPkg);
            DLPLog.d(TAG, stringBuilder.toString());
            DLPCache dlpCache = this.dlpCacheHelper.getDLPCache(uid);
            // No cached settings for the user, or a caller outside uid 1000 and not recognised by
            // the helper, ends the call before the opcode is looked at.
            if (dlpCache == null || !(callingUid == 1000 || this.mServiceHelper.isPlatformOrProvider(callerPackage))) {
                DLPLog.d(TAG, "DLP config doesn't exist for user or caller is not media provider or trusted component.. UIDs dont match !");
                return;
            }
            StringBuilder auditMessage;
            // Opcodes 21 and 28 check auditOpen, 23 and 24 auditCreate, 25 auditExpired, 26
            // auditRename and 27 auditUnauthorized; any other opcode is logged as invalid and
            // nothing is written.
            switch (opCode) {
                case 21:
                case 28:
                    if (dlpCache.auditOpen) {
                        auditMessage = new StringBuilder();
                        auditMessage.append("userId ");
                        auditMessage.append(uid);
                        auditMessage.append(" /pid ");
                        auditMessage.append(pid);
                        auditMessage.append(" DLP file [");
                        auditMessage.append(result);
                        auditMessage.append("] opened by [");
                        auditMessage.append(callerPkg);
                        auditMessage.append("]");
                        AuditLog.logAsUser(5, 4, true, pid, path, auditMessage.toString(), uid);
                        return;
                    }
                    DLPLog.d(TAG, "Audit logging is diabled or no config found for open event, returning!");
                    return;
                case 23:
                case 24:
                    if (dlpCache.auditCreate) {
                        auditMessage = new StringBuilder();
                        auditMessage.append("userId ");
                        auditMessage.append(uid);
                        auditMessage.append(" /pid ");
                        auditMessage.append(pid);
                        auditMessage.append(" created DLP file [");
                        auditMessage.append(result);
                        auditMessage.append("] using [");
                        auditMessage.append(callerPkg);
                        auditMessage.append("]");
                        AuditLog.logAsUser(5, 4, true, pid, path, auditMessage.toString(), uid);
                        return;
                    }
                    DLPLog.d(TAG, "Audit logging is diabled or no config found for file create event, returning!");
                    return;
                case 25:
                    if (dlpCache.auditExpired) {
                        auditMessage = new StringBuilder();
                        auditMessage.append("userId ");
                        auditMessage.append(uid);
                        auditMessage.append(" /pid ");
                        auditMessage.append(pid);
                        auditMessage.append("attempt to access expired DLP file [");
                        auditMessage.append(result);
                        auditMessage.append("] by [");
                        auditMessage.append(callerPkg);
                        auditMessage.append("]");
                        AuditLog.logAsUser(4, 4, false, pid, path, auditMessage.toString(), uid);
                        return;
                    }
                    DLPLog.d(TAG, "Audit logging is diabled or no config found for file expired event, returning!");
                    return;
                case 26:
                    if (dlpCache.auditRename) {
                        auditMessage = new StringBuilder();
                        auditMessage.append("userId ");
                        auditMessage.append(uid);
                        auditMessage.append(" /pid ");
                        auditMessage.append(pid);
                        auditMessage.append("renamed DLP file [");
                        auditMessage.append(result);
                        auditMessage.append("] using [");
                        auditMessage.append(callerPkg);
                        auditMessage.append("]");
                        AuditLog.logAsUser(5, 4, true, pid, path, auditMessage.toString(), uid);
                        return;
                    }
                    DLPLog.d(TAG, "Audit logging is diabled or no config found for file rename event, returning!");
                    return;
                case 27:
                    if (dlpCache.auditUnauthorized) {
                        auditMessage = new StringBuilder();
                        auditMessage.append("userId ");
                        auditMessage.append(uid);
                        auditMessage.append(" /pid ");
                        auditMessage.append(pid);
                        auditMessage.append(" DLP file [");
                        auditMessage.append(result);
                        auditMessage.append("] access denied to [");
                        auditMessage.append(callerPkg);
                        auditMessage.append("]");
                        AuditLog.logAsUser(1, 4, false, pid, path, auditMessage.toString(), uid);
                        return;
                    }
                    DLPLog.d(TAG, "Audit logging is diabled or no config found for access denied event, returning!");
                    return;
                default:
                    DLPLog.e(TAG, "Invalid Opcode for audit logging. Returning!");
                    return;
            }
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("addToAuditLog exception:");
            stringBuilder2.append(e.getMessage());
            DLPLog.e(TAG, stringBuilder2.toString());
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Registers the given binder with ServiceManager under the given name.
     */
    public void notifyToAddSystemService(String name, IBinder service) {
        ServiceManager.addService(name, service);
        DLPLog.d(TAG, "add DLPManagerPolicyService to system");
    }

    /**
     * After the permission check, binds to the user's DLP service if needed, records the request
     * in the dump log, and asks the remote service to remove DLP files, only expired ones when
     * onlyExpired is set; no connection after the bind gives false.
     */
    public boolean removeDLPFiles(ContextInfo cxtInfo, boolean onlyExpired) throws RemoteException {
        ContextInfo ctx = this.mServiceHelper.enforceKnoxDLPPermission(cxtInfo);
        if (ctx == null) {
            return false;
        }
        int userId = ctx.mContainerId;
        StringBuilder stringBuilder;
        if (getDLPInterface(userId) == null) {
            bindToDLPService(userId);
        }
        EdmDLPStorageHelper dlpHelperInstance = getDLPHelperInstance();
        stringBuilder = new StringBuilder();
        stringBuilder.append("removeDLPFiles => onlyExpired: ");
        stringBuilder.append(onlyExpired);
        dlpHelperInstance.addDumpLog(ctx, stringBuilder.toString());
        boolean z = false;
        IFrameworkConnector oDLPService = getDLPInterface(userId);
        if (oDLPService != null) {
            z = oDLPService.removeDLPFiles(onlyExpired);
        }
        return z;
    }

    /**
     * Only a caller accepted by checkDLPCaller may set a file's expiry. The path is converted to
     * its sdcard form, falling back to the given path when conversion is empty, and the kernel
     * command with the expiry time is sent under the service's identity.
     */
    public boolean setExpiryDate(ContextInfo cxtInfo, String fPath, long expiryTime) throws RemoteException {
        if (cxtInfo == null) {
            DLPLog.e(TAG, "DLP: setExpiryDate: cxtInfo is null, returning false!");
            return false;
        }
        String str = TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("setExpiryDate() called with containerID = ");
        stringBuilder.append(cxtInfo.mContainerId);
        stringBuilder.append(" file name = ");
        stringBuilder.append(fPath);
        stringBuilder.append(" time = ");
        stringBuilder.append(expiryTime);
        DLPLog.d(str, stringBuilder.toString());
        if (!this.mServiceHelper.checkDLPCaller()) {
            DLPLog.e(TAG, "setExpiryDate() caller is not authorised permission denied");
            return false;
        }
        long token = Binder.clearCallingIdentity();
        try {
            String sdcardPath = XattrUtils.getXattrUtilInstance().checkAndConvertSdcardPath(fPath);
            if (TextUtils.isEmpty(sdcardPath)) {
                String str2 = TAG;
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("path translation failed for ");
                stringBuilder2.append(fPath);
                DLPLog.e(str2, stringBuilder2.toString());
                sdcardPath = fPath;
            }
            EnterprisePartitionManager epmService = EnterprisePartitionManager.getInstance(this.mContext);
            int i = cxtInfo.mContainerId;
            boolean sendDLPCommand = epmService.sendDLPCommand(2, 3, i, sdcardPath, expiryTime);
            return sendDLPCommand;
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Registers for package-added and package-changed broadcasts from all users; the package data
     * scheme is needed, because these broadcasts carry a package: URI and would not match a filter
     * without it.
     */
    public void registerEnterpriseDLPpolicyReciever() {
        this.receiver = new EnterpriseDLPpolicyReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.addDataScheme("package");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, filter, null, null);
    }

    /**
     * On the locked-boot broadcast, reloads each user's cache from the database; for users whose
     * cache shows DLP active it registers the process observer and re-sends the stored extensions
     * and audit flags to the kernel.
     */
    private void registerBootReceiver() {
        if (mBootReceiver == null) {
            IntentFilter oIntentFilter = new IntentFilter("android.intent.action.LOCKED_BOOT_COMPLETED");
            mBootReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    DLPLog.d(DLPManagerPolicyService.TAG, "ACTION_LOCKED_BOOT_COMPLETED");
                    List<UserInfo> users = ((UserManager) DLPManagerPolicyService.this.mContext.getSystemService("user")).getUsers();
                    if (users != null) {
                        for (UserInfo user : users) {
                            ContextInfo contextInfo = new ContextInfo(Binder.getCallingUid(), user.id);
                            int userId = user.id;
                            DLPManagerPolicyService.this.getDlpCacheHelper().updateUserDLPCacheFromDB(contextInfo);
                            if (DLPManagerPolicyService.isActivated(userId)) {
                                DLPManagerPolicyService.this.mDLPProcessObserver.registerObserver();
                                Bundle configBundle = DLPManagerPolicyService.this.dlpHelper.getDLPConfig(contextInfo);
                                if (SemPersonaManager.isKnoxVersionSupported(270)) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("BootCompleteReceiver: getting extended extensions for userId: ");
                                    stringBuilder.append(user.id);
                                    stringBuilder.append("UID is ");
                                    stringBuilder.append(Binder.getCallingUid());
                                    DLPLog.d(DLPManagerPolicyService.TAG, stringBuilder.toString());
                                    // The raw extension string goes to the kernel command first;
                                    // the merged list is set only when non-empty.
                                    String rawExtensions = configBundle.getString("Extensions");
                                    DLPManagerPolicyService.this.mServiceHelper.sendSetExtensionEPMDCommand(rawExtensions, user.id);
                                    String mergedExtensions = DLPUtils.getMergedExtensions(rawExtensions);
                                    if (!TextUtils.isEmpty(mergedExtensions) && DLPManagerPolicyService.this.mServiceHelper.setDLPExtension(user.id, mergedExtensions)) {
                                        StringBuilder stringBuilder2 = new StringBuilder();
                                        stringBuilder2.append("DLP : Extensions set at boot time in kernel for user: ");
                                        stringBuilder2.append(user.id);
                                        stringBuilder2.append(" [");
                                        stringBuilder2.append(mergedExtensions);
                                        stringBuilder2.append("]");
                                        DLPLog.d(DLPManagerPolicyService.TAG, stringBuilder2.toString());
                                    }
                                }
                                if (SemPersonaManager.isKnoxVersionSupported(280)) {
                                    // Reads the AUDIT value that setConfig stored; a bundle
                                    // without it gives 0.
                                    int numberOfEventsSupported = configBundle.getInt("AUDIT");
                                    DLPManagerPolicyService.this.mServiceHelper.sendSetDLPAuditEPMDCommand(numberOfEventsSupported, user.id);
                                }
                            }
                        }
                    }
                }
            };
            this.mContext.registerReceiver(mBootReceiver, oIntentFilter);
        }
    }

    /**
     * Checks are ordered: null context denies, inactive DLP allows, any operation other than
     * isAllowedToShare denies, and null arguments allow. Otherwise each allow-listed app whose
     * signature matches is compared with the consumer and the caller. Sharing is denied only when
     * the caller is listed and either the consumer is not listed or DLP is locked. Example: listed
     * caller, unlisted consumer gives false; neither listed gives true. Any exception gives false.
     */
    public boolean isShareAllowed(ContextInfo cxtInfo, String[] selectionArgs, String operation, int userId, int callerUid) {
        if (cxtInfo == null) {
            DLPLog.e(TAG, "DLP: isShareAllowed: ctxInfo is null, returning false!");
            return false;
        }
        try {
            if (!isActivated(userId)) {
                DLPLog.e(TAG, "DLP Is not activated");
                return true;
            }
            if (!operation.equals("isAllowedToShare")) {
                DLPLog.e(TAG, "In the default case");
                return false;
            }
            if (selectionArgs == null) {
                DLPLog.e(TAG, "isShareAllowed. selectionArgs is null. return true");
                return true;
            }
            List<DLPPackageInfo> whiteListApps = getPackagesFromAllowDLPWhiteList(cxtInfo);
            boolean isConsumerAppDLP = false;
            boolean isCallerAppDLP = false;
            if (whiteListApps != null && !whiteListApps.isEmpty()) {
                PackageManager pm = this.mContext.getPackageManager();
                String consumerPkgName = null;
                Context context = EnterpriseDeviceManagerService.createContextAsUser(this.mContext, "android", 0, userId);
                int consumerUid;
                // One argument is the consumer uid only, so the match is by uid; two or more add a
                // pid that is mapped to a package name. An empty array throws on the first index
                // and ends in false.
                if (selectionArgs.length == 1) {
                    consumerUid = Integer.parseInt(selectionArgs[0]);
                } else {
                    consumerUid = Integer.parseInt(selectionArgs[0]);
                    int consumerPid = Integer.parseInt(selectionArgs[1]);
                    consumerPkgName = ActivityManagerExt.getPackageFromAppProcesses((ActivityManager) this.mContext.getSystemService("activity"), consumerPid);
                    StringBuilder sb = new StringBuilder();
                    sb.append("isShareAllowed consumerPkgName : ");
                    sb.append(consumerPkgName);
                    sb.append("/");
                    sb.append(consumerUid);
                    sb.append("/");
                    sb.append(consumerPid);
                    DLPLog.d(TAG, sb.toString());
                }
                for (DLPPackageInfo app : whiteListApps) {
                    String pkgName = app.appIdentity.getPackageName();
                    String pkgSign = app.appIdentity.getSignature();
                    long token = Binder.clearCallingIdentity();
                    try {
                        // An empty stored signature matches any package with that name; a package
                        // missing in the user raises NameNotFoundException, which is logged before
                        // the loop goes on to the next entry.
                        if (TextUtils.isEmpty(pkgSign) || EnterpriseDeviceManagerService.comparePackageSignature(context, pkgName, pkgSign)) {
                            int packageUid = pm.getPackageUidAsUser(pkgName, userId);
                            // The consumer counts as listed by package name when a pid was given,
                            // or by uid in any case.
                            if ((consumerPkgName != null && pkgName.equals(consumerPkgName)) || packageUid == consumerUid) {
                                isConsumerAppDLP = true;
                            }
                            if (callerUid == packageUid) {
                                isCallerAppDLP = true;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("NameNotFoundException occured for package name : ");
                        stringBuilder2.append(pkgName);
                        DLPLog.e(TAG, stringBuilder2.toString());
                    } finally {
                        Binder.restoreCallingIdentity(token);
                    }
                }
            }
            boolean allow = true;
            if (isCallerAppDLP) {
                boolean locked = isLocked(userId);
                if (!isConsumerAppDLP || locked) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("isShareAllowed is false - isLocked:");
                    stringBuilder3.append(locked);
                    stringBuilder3.append(" isCallerAppDLP:");
                    stringBuilder3.append(isCallerAppDLP);
                    stringBuilder3.append(" isConsumerAppDLP:");
                    stringBuilder3.append(isConsumerAppDLP);
                    DLPLog.d(TAG, stringBuilder3.toString());
                    allow = false;
                }
            }
            return allow;
        } catch (Exception e2) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Exception in isShareAllowed : ");
            stringBuilder.append(e2.getMessage());
            DLPLog.e(TAG, stringBuilder.toString());
            return false;
        }
    }

    /**
     * Requires the DUMP permission, where 0 is PackageManager.PERMISSION_GRANTED; without it only
     * a denial line is printed, and otherwise the storage helper writes the dump.
     */
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        if (this.mContext.checkCallingOrSelfPermission("android.permission.DUMP") != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Permission Denial: can't dump DLPManagerPolicyService from from pid=");
            stringBuilder.append(Binder.getCallingPid());
            stringBuilder.append(", uid=");
            stringBuilder.append(Binder.getCallingUid());
            stringBuilder.append(" without permission ");
            stringBuilder.append("android.permission.DUMP");
            pw.println(stringBuilder.toString());
            return;
        }
        getDLPHelperInstance().dump(fd, pw, args);
    }
}
