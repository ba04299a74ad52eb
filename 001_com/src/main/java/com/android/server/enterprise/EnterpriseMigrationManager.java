/*
 * Moves the enterprise policy data of an old-style container admin (the ADMIN row with userID 0
 * and a nonzero containerID) over to the admin of a new container user. It does this by rewriting
 * rows in the EDM storage database and by replaying some policies through the application,
 * browser, restriction and RCP policy binder services. getInstance lazily creates one shared
 * instance, which fetches those services once. blockAdminToReceivePolicy and both migrate methods
 * first run enforceMigrationAgentSecurityCheck. The migrate methods reset the static
 * OLD_CONTAINER_ID and NEW_CONTAINER_USER_ID before any lookup, because the helpers read them; the
 * static migrationResult keeps the latest outcome for getEnterpriseMigrationResult.
 */
package com.android.server.enterprise;

import android.app.ActivityManager;
import android.app.ActivityManagerExt;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Binder;
import android.os.ServiceManager;

import com.android.server.enterprise.log.Log;
import com.android.server.enterprise.storage.ContainerStorageProvider;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.application.IApplicationPolicy;
import com.samsung.android.knox.browser.IBrowserPolicy;
import com.samsung.android.knox.container.IRCPPolicy;
import com.samsung.android.knox.restriction.IRestrictionPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EnterpriseMigrationManager {
    private static final String BROWSER_PROXY_TABLE = "BROWSER_PROXY";
    private static final String CONTAINER_MIGRATION_AGENT_PACKAGE_NAME = "com.sec.knox.containeragent";
    private static final String CONTAINER_SETTINGS_TABLE = "ContainerSettings";
    /**
     * Match-all package pattern; it is removed from the clear-data and clear-cache blacklists
     * before they are copied to the new admin.
     */
    private static final String DEFAULT_ALL_PACKAGES = ".*";
    private static final String EMAIL_POLICY_TABLE = "ADMIN_REF";
    private static final String KNOX_LAUNCHER_PACKAGE_NAME = "com.sec.android.app.knoxlauncher";
    /**
     * containerID value used to find the new admin's row in the ADMIN table.
     */
    public static final long NEW_CONTAINER_ID = 0;
    /**
     * Overwritten by each migrate call with the caller's newUserId before any lookup.
     * getNewConatinerAdminUID filters on it, and onUserMigrated receives it. The initial 100 only
     * applies until the first migrate call.
     */
    private static long NEW_CONTAINER_USER_ID = 100;
    /**
     * Overwritten by each migrate call with getOldContainerID's result, which is -1 when no old
     * admin row exists. It keys the package-name fetch, the old ContextInfo and the final row
     * deletion.
     */
    private static long OLD_CONTAINER_ID = 1;
    public static final long OLD_CONTAINER_USER_ID = 0;
    /**
     * removePrefixPkgName strips this prefix by its length of 16 characters.
     */
    private static final String PREFIX_OF_CONTAINERIZED_APP = "sec_container_1.";
    private static final String TAG = "EnterpriseMigrationManager";
    private static final String WHITE_LIST_INSTALL_APPS_TABLE = "WhiteListInstallApps";
    /**
     * Tables whose rows with containerID equal to OLD_CONTAINER_ID are deleted once migration is
     * done. Afterwards the old-container lookups no longer find that admin.
     */
    private static final String[] deleteOldContainerIDRowTableNames = new String[]{"CONTAINER", "ADMIN"};
    private static EnterpriseMigrationManager mInstance = null;
    /**
     * Static, so it is shared by all callers. It starts true and is cleared by a failed security
     * check or any failed step; migrateEnterpriseDB sets it back to true once its id checks pass.
     */
    private static boolean migrationResult = true;
    /**
     * Tables in which every row's adminUid is rewritten from the old admin to the new one. For
     * ADMIN_REF the policyName column is rewritten first by updateEmailPolicyPkgName.
     */
    private static final String[] updateAdminUIDTableNames = new String[]{"AccountBlackWhiteList", EMAIL_POLICY_TABLE,
            "APPLICATION_COMPONENT", "APPLICATION_GENERAL", "APPLICATION_MISC", "APPLICATION_PERMISSION",
            "APPLICATION_PERMISSIONCONTROL", "APPLICATION_SIGNATURE2", "BROWSER", "EmailSettingsTable",
            "ExchangeAccountTable", "SmartCardAccessTable", "SmartCardAccessWhitelistTable",
            "SmartCardBrowserCertAliasTable", "SmartCardBrowserTable", "SmartCardEmailTable", "WebFilterTable",
            "WebFilterSettingsTable"};
    /**
     * Tables that should hold one set of rows per admin. Here the new admin's existing rows are
     * deleted before the old admin's rows are moved across.
     */
    private static final String[] updateDefaultValuesTableNames = new String[]{"PASSWORD", "RESTRICTION"};
    /**
     * Table names passed to updatePkgNameInApplicationTable, whose copy runs through the
     * application policy service.
     */
    private static final String[] updatePackageNameTableNames = new String[]{"APPLICATION"};
    /**
     * Binder proxies are looked up once in the constructor, so every call on this instance goes
     * through the same proxies.
     */
    private IApplicationPolicy mApplicationPolicyService;
    private IBrowserPolicy mBrowserPolicyService;
    private Context mContext;
    private EdmStorageProvider mEdmStorageProvider = null;
    private IRCPPolicy mRCPService;
    private IRestrictionPolicy mRestrictionPolicyService;

    /**
     * Private; only getInstance creates an instance. Each service is fetched by its registered
     * name and wrapped with the AIDL asInterface helper.
     */
    private EnterpriseMigrationManager(Context context) {
        this.mContext = context;
        this.mEdmStorageProvider = new EdmStorageProvider(this.mContext);
        this.mApplicationPolicyService = IApplicationPolicy.Stub.asInterface(ServiceManager.getService("application_policy"));
        this.mBrowserPolicyService = com.samsung.android.knox.browser.IBrowserPolicy.Stub.asInterface(ServiceManager.getService("browser_policy"));
        this.mRestrictionPolicyService = com.samsung.android.knox.restriction.IRestrictionPolicy.Stub.asInterface(ServiceManager.getService("restriction_policy"));
        this.mRCPService = com.samsung.android.knox.container.IRCPPolicy.Stub.asInterface(ServiceManager.getService("mum_container_rcp_policy"));
    }

    /**
     * Deletes every row of tableName whose idType column equals id, for example CONTAINER rows
     * with containerID 5. Errors never propagate: any exception is logged and turns the result
     * into false, so callers just AND the result into their own status.
     */
    private boolean deleteTableRow(String tableName, String idType, long id) {
        boolean result = true;
        ContentValues values = new ContentValues();
        try {
            values.put(idType, Long.valueOf(id));
            this.mEdmStorageProvider.delete(tableName, values);
        } catch (SQLiteException e) {
            Log.w(TAG, "could not execute delete() for tablename : " + tableName);
            result = false;
        } catch (Exception e2) {
            Log.w(TAG, "could not execute delete() for tablename : " + tableName);
            result = false;
        }
        return result;
    }

    /**
     * Lets a call through only when the binder calling uid is 1000 (the system uid), that uid has
     * a package name, and the calling pid belongs to the container agent process. It reads
     * Binder's calling uid and pid, so it must run before clearCallingIdentity, which would swap
     * in this process's own identity. On failure it clears migrationResult and throws
     * SecurityException out of the public method before any database work.
     */
    private void enforceMigrationAgentSecurityCheck() {
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();
        String currentApp = "";
        try {
            // requireNonNullElse turns a null lookup into "", and the catch also leaves "", so the
            // equals check below cannot dereference null and simply fails.
            currentApp = Objects.requireNonNullElse(ActivityManagerExt.getPackageFromAppProcesses((ActivityManager) this.mContext.getSystemService("activity"), callingPid), "");
        } catch (Exception e) {
            Log.d(TAG, "Fail to getPackageFromAppProcesses : " + e);
        }
        Log.d(TAG, "check permission for : " + currentApp);
        boolean isSystem = false;
        String packageNameOfCaller = this.mContext.getPackageManager().getNameForUid(callingUid);
        // All three conditions must hold. A system-uid caller whose pid resolves to any other
        // package is still rejected.
        if (callingUid == 1000 && packageNameOfCaller != null && currentApp.equals(CONTAINER_MIGRATION_AGENT_PACKAGE_NAME)) {
            isSystem = true;
        }
        if (!isSystem) {
            migrationResult = false;
            throw new SecurityException("No Container Migration Permission to calling Package : " + packageNameOfCaller + "," + currentApp);
        }
    }

    /**
     * The key "containerID!=?" carries its own operator, so the query selects rows with
     * containerID != 0 and userID = 0. It returns the adminID column of the first such row, or -1
     * when there is none or the query fails. getOldConatinerAdminUID and getOldContainerID use the
     * same filter on other columns.
     */
    private long getAdminID() {
        long adminId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("containerID!=?", Integer.valueOf(0));
            values.put("userID", Long.valueOf(OLD_CONTAINER_USER_ID));
            List<Long> adminIds = this.mEdmStorageProvider.getLongList("ADMIN", "adminID", values);
            if (adminIds.size() > 0) {
                adminId = adminIds.get(0).longValue();
            }
        } catch (SQLiteException e) {
            Log.w(TAG, "could not execute getLongList() in getAdminID()");
        } catch (Exception e2) {
            Log.w(TAG, "could not execute getLongList() in getAdminID()");
        }
        return adminId;
    }

    /**
     * Synchronizing on the class object makes concurrent first calls build only one instance. Only
     * the first call's context is kept; later arguments are ignored.
     */
    static EnterpriseMigrationManager getInstance(Context context) {
        EnterpriseMigrationManager enterpriseMigrationManager;
        synchronized (EnterpriseMigrationManager.class) {
            if (mInstance == null) {
                mInstance = new EnterpriseMigrationManager(context);
            }
            enterpriseMigrationManager = mInstance;
        }
        return enterpriseMigrationManager;
    }

    /**
     * Selects containerID 0 and userID NEW_CONTAINER_USER_ID, so callers must set that field
     * first. For example, newUserId 150 looks for the ADMIN row with containerID 0 and userID 150.
     * Returns -1 if there is no row or the query fails.
     */
    private long getNewConatinerAdminUID() {
        long adminUid = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("containerID", Long.valueOf(NEW_CONTAINER_ID));
            values.put("userID", Long.valueOf(NEW_CONTAINER_USER_ID));
            List<Long> adminUids = this.mEdmStorageProvider.getLongList("ADMIN", "adminUid", values);
            if (adminUids.size() > 0) {
                adminUid = adminUids.get(0).longValue();
            }
        } catch (SQLiteException e) {
            Log.w(TAG, "could not execute getLongList() in getNewConatinerAdminUID()");
        } catch (Exception e2) {
            Log.w(TAG, "could not execute getLongList() in getNewConatinerAdminUID()");
        }
        return adminUid;
    }

    /**
     * Returns the adminUid of the first ADMIN row with containerID != 0 and userID 0, or -1.
     */
    private long getOldConatinerAdminUID() {
        long adminUid = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("containerID!=?", Integer.valueOf(0));
            values.put("userID", Long.valueOf(OLD_CONTAINER_USER_ID));
            List<Long> adminUids = this.mEdmStorageProvider.getLongList("ADMIN", "adminUid", values);
            if (adminUids.size() > 0) {
                adminUid = adminUids.get(0).longValue();
            }
        } catch (SQLiteException e) {
            Log.w(TAG, "could not execute getLongList() in getOldConatinerAdminUID()");
        } catch (Exception e2) {
            Log.w(TAG, "could not execute getLongList() in getOldConatinerAdminUID()");
        }
        return adminUid;
    }

    /**
     * Returns the containerID of that same kind of ADMIN row, or -1. Migrate methods store the
     * result in OLD_CONTAINER_ID.
     */
    private long getOldContainerID() {
        long containerId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("containerID!=?", Integer.valueOf(0));
            values.put("userID", Long.valueOf(OLD_CONTAINER_USER_ID));
            List<Long> containerIds = this.mEdmStorageProvider.getLongList("ADMIN", "containerID", values);
            if (containerIds.size() > 0) {
                containerId = containerIds.get(0).longValue();
            }
        } catch (SQLiteException e) {
            Log.w(TAG, "could not execute getLongList() in getOldContainerID()");
        } catch (Exception e2) {
            Log.w(TAG, "could not execute getLongList() in getOldContainerID()");
        }
        return containerId;
    }

    /**
     * Reads the proxyServer string stored under the old admin in the proxy table and applies it as
     * the new admin's HTTP proxy through the browser policy service. Any failure, including a
     * failed read or service call, yields false.
     */
    private boolean updateBrowserProxy(String tableName, long oldAdminId, long newAdminId) {
        boolean result = true;
        ContentValues values = new ContentValues();
        ContextInfo mContextInfo = new ContextInfo((int) newAdminId, 0);
        try {
            values.put("adminUid", Long.valueOf(oldAdminId));
            String mString = this.mEdmStorageProvider.getString(tableName, "proxyServer", values);
            this.mBrowserPolicyService.setHttpProxy(mContextInfo, mString);
            Log.d(TAG, "update BrowserProxy done with retrun : " + true);
        } catch (Exception e) {
            Log.d(TAG, "update BrowserProxy could not be executed");
            result = false;
        }
        return result;
    }

    /**
     * Reads the old admin's boolean for sharing contact info outside the container. It replays
     * that value through the RCP service's data-sync policy for the list "" and "Contacts". The
     * service's return value becomes the result, and any exception gives false.
     */
    private boolean updateContainerSettingsTable(String tableName, long oldAdminId, long newAdminId) {
        boolean result;
        ContentValues values = new ContentValues();
        ContextInfo mContextInfo = new ContextInfo((int) newAdminId);
        try {
            values.put("adminUid", Long.valueOf(oldAdminId));
            boolean allowContactInfo = this.mEdmStorageProvider.getBoolean(tableName, "allowContactInfoToNonKnox", values);
            List<String> appList = new ArrayList();
            appList.add("");
            appList.add("Contacts");
            result = this.mRCPService.setAllowChangeDataSyncPolicy(mContextInfo, appList, "knox-export-data", allowContactInfo);
        } catch (Exception e) {
            Log.d(TAG, "Exception occured during updateContainerSettingsTable " + e);
            result = false;
        }
        return result;
    }

    /**
     * For each package of the old container, plus the launcher and container app packages, this
     * clears the uninstall block when bit 0x1 of the package's controlState is set under adminId.
     * For example, controlState 3 gives 3 & 1 = 1, so the service is called; controlState 2 gives
     * 0, so it is skipped. A failure for one package clears the result, and the loop moves on to
     * the next package.
     */
    private boolean updateDefaultContainerApplications(long adminId) {
        List<String> packageNameList = new ArrayList();
        ContextInfo mContextInfo = new ContextInfo((int) adminId);
        boolean result = true;
        try {
            // Uses OLD_CONTAINER_ID, so it depends on a migrate method having set that field
            // first.
            packageNameList = ContainerStorageProvider.getInstance(this.mContext).getPackageNames((int) OLD_CONTAINER_ID);
        } catch (Exception e) {
            Log.d(TAG, "getPackageNames() for Application Table Update could not be executed");
            result = false;
        }
        // When getPackageNames threw, the list stays the empty default, so that path also returns
        // false here before any service call.
        if (packageNameList == null || packageNameList.size() <= 0) {
            Log.d(TAG, "getPackageNames() for Application Table Update returned empty list");
            return false;
        }
        String packageName;
        // Appended after the empty check, so these two packages are processed only when the
        // container reported at least one package.
        packageNameList.add(KNOX_LAUNCHER_PACKAGE_NAME);
        packageNameList.add("com.sec.knox.app.container");
        for (int i = 0; i < packageNameList.size(); i++) {
            Log.d(TAG, "updateDefaultContainerApplications : " + packageNameList.get(i));
            packageName = packageNameList.get(i);
            int controlState;
            try {
                ContentValues values = new ContentValues();
                values.put("adminUid", Long.valueOf(adminId));
                values.put("packageName", packageName);
                ContentValues retVal = this.mEdmStorageProvider.getValue("APPLICATION", "controlState", values);
                if (!(retVal == null || retVal.getAsInteger("controlState") == null)) {
                    controlState = retVal.getAsInteger("controlState").intValue();
                    if (1 == (controlState & 1)) {
                        try {
                            this.mApplicationPolicyService.setApplicationUninstallationDisabled(mContextInfo, packageName, false);
                        } catch (SQLiteException e2) {
                            Log.w(TAG, "could not execute putValues() for tablename : APPLICATION package name : " + packageName);
                            result = false;
                        } catch (Exception e3) {
                            Log.w(TAG, "could not execute putValues() for tablename : APPLICATION package name : " + packageName);
                            result = false;
                        }
                    }
                }
            } catch (SQLiteException e4) {
                Log.w(TAG, "could not execute getValue() for tablename : APPLICATION package name : " + packageName);
                result = false;
            } catch (Exception e5) {
                Log.w(TAG, "could not execute getValue() for tablename : APPLICATION package name : " + packageName);
                result = false;
            }
        }
        return result;
    }

    /**
     * Reads the policyName stored for adminId and converts it with getNonContainerizedString. The
     * converted name is written back to every row with that adminUid. Failures are logged and
     * returned as false.
     */
    private boolean updateEmailPolicyPkgName(String tableName, long adminId) {
        boolean result = true;
        ContentValues valuesNew = new ContentValues();
        ContentValues valuesOld = new ContentValues();
        Map<String, String> valuesMap = new HashMap();
        try {
            String mPolicyName;
            valuesOld.put("adminUid", Long.valueOf(adminId));
            mPolicyName = this.mEdmStorageProvider.getString(tableName, "policyName", valuesOld);
            valuesMap.put("adminUid =? ", String.valueOf(adminId));
            valuesNew.put("policyName", EnterpriseContainerManager.getNonContainerizedString(mPolicyName));
            // The where clause still names the old adminUid, so this must run before
            // updateTableAdminUid rewrites the uid, which is the order that method uses.
            this.mEdmStorageProvider.update(tableName, valuesNew, valuesMap);
        } catch (SQLiteException e) {
            Log.w(TAG, "could not execute update() for tablename : " + tableName);
            result = false;
        } catch (Exception e2) {
            Log.w(TAG, "could not execute update() for tablename : " + tableName);
            result = false;
        }
        return result;
    }

    /**
     * Copies four package lists (clear-data blacklist and whitelist, clear-cache blacklist and
     * whitelist) from the old context to the new one through the application policy service. The
     * old context is built from the adminUid argument, which migrateEnterpriseDB fills with the
     * ADMIN adminID value, together with OLD_CONTAINER_ID. The new context is newAdminId with 0.
     * Each failed get or add clears the result, and the remaining lists are still copied.
     */
    private boolean updatePkgNameInApplicationTable(String tableName, String idType, long oldAdminId, long newAdminId, long adminUid) {
        boolean result = true;
        List<String> checkList = new ArrayList();
        ContextInfo mContextInfoOld = new ContextInfo((int) adminUid, (int) OLD_CONTAINER_ID);
        ContextInfo mContextInfoNew = new ContextInfo((int) newAdminId, 0);
        try {
            checkList = this.mApplicationPolicyService.getPackagesFromClearDataBlackList(mContextInfoOld);
            Log.d(TAG, "getPackagesFromClearDataBlackList() for Application Policy Update returned : " + true);
        } catch (Exception e) {
            Log.d(TAG, "getPackagesFromClearDataBlackList() for Application Policy Update could not be executed");
            result = false;
        }
        // The match-all entry is dropped from the blacklist, so only explicitly named packages are
        // added for the new admin.
        for (int i = 0; i < checkList.size(); i++) {
            if (checkList.get(i).equals(DEFAULT_ALL_PACKAGES)) {
                checkList.remove(i);
            }
        }
        try {
            boolean isApplicationComponentDisabled = this.mApplicationPolicyService.addPackagesToClearDataBlackList(mContextInfoNew, checkList);
            Log.d(TAG, "addPackagesToClearDataBlackList() for Application Policy Update returned : " + isApplicationComponentDisabled);
        } catch (Exception e) {
            Log.d(TAG, "addPackagesToClearDataBlackList() for Application Policy Update could not be executed");
            result = false;
        }
        // Emptied so that, if the next get fails, the add that follows receives an empty list and
        // not the previous list's packages.
        checkList.clear();
        try {
            checkList = this.mApplicationPolicyService.getPackagesFromClearDataWhiteList(mContextInfoOld);
            Log.d(TAG, "getPackagesFromClearDataWhiteList() for Application Policy Update returned : " + true);
        } catch (Exception e2) {
            Log.d(TAG, "getPackagesFromClearDataWhiteList() for Application Policy Update could not be executed");
            result = false;
        }
        try {
            boolean isApplicationComponentDisabled = this.mApplicationPolicyService.addPackagesToClearDataWhiteList(mContextInfoNew, checkList);
            Log.d(TAG, "addPackagesToClearDataWhiteList() for Application Policy Update returned : " + isApplicationComponentDisabled);
        } catch (Exception e2) {
            Log.d(TAG, "addPackagesToClearDataWhiteList() for Application Policy Update could not be executed");
            result = false;
        }
        checkList.clear();
        try {
            checkList = this.mApplicationPolicyService.getPackagesFromClearCacheBlackList(mContextInfoOld);
            Log.d(TAG, "getPackagesFromClearCacheBlackList() for Application Policy Update returned : " + true);
        } catch (Exception e3) {
            Log.d(TAG, "getPackagesFromClearCacheBlackList() for Application Policy Update could not be executed");
            result = false;
        }
        // Same match-all removal as above, for the clear-cache blacklist.
        for (int i2 = 0; i2 < checkList.size(); i2++) {
            if (checkList.get(i2).equals(DEFAULT_ALL_PACKAGES)) {
                checkList.remove(i2);
            }
        }
        try {
            boolean isApplicationComponentDisabled = this.mApplicationPolicyService.addPackagesToClearCacheBlackList(mContextInfoNew, checkList);
            Log.d(TAG, "addPackagesToClearCacheBlackList() for Application Policy Update returned : " + isApplicationComponentDisabled);
        } catch (Exception e3) {
            Log.d(TAG, "addPackagesToClearCacheBlackList() for Application Policy Update could not be executed");
            result = false;
        }
        checkList.clear();
        try {
            checkList = this.mApplicationPolicyService.getPackagesFromClearCacheWhiteList(mContextInfoOld);
            Log.d(TAG, "getPackagesFromClearCacheWhiteList() for Application Policy Update returned : " + true);
        } catch (Exception e4) {
            Log.d(TAG, "getPackagesFromClearCacheWhiteList() for Application Policy Update could not be executed");
            result = false;
        }
        try {
            boolean isApplicationComponentDisabled = this.mApplicationPolicyService.addPackagesToClearCacheWhiteList(mContextInfoNew, checkList);
            Log.d(TAG, "addPackagesToClearCacheWhiteList() for Application Policy Update returned : " + isApplicationComponentDisabled);
        } catch (Exception e4) {
            Log.d(TAG, "addPackagesToClearCacheWhiteList() for Application Policy Update could not be executed");
            result = false;
        }
        checkList.clear();
        return result;
    }

    /**
     * Runs UPDATE tableName SET adminUid = new WHERE adminUid = old, binding the old uid as a
     * string through the "adminUid =? " key. For example, old 5 and new 9 move every row of uid 5
     * to uid 9. For ADMIN_REF the policy names are converted first. That conversion's result does
     * not affect the returned value.
     */
    private boolean updateTableAdminUid(String tableName, long oldAdminId, long newAdminId) {
        boolean result = true;
        if (tableName.equals(EMAIL_POLICY_TABLE)) {
            updateEmailPolicyPkgName(tableName, oldAdminId);
        }
        ContentValues valuesNew = new ContentValues();
        Map<String, String> valuesMap = new HashMap();
        try {
            valuesMap.put("adminUid =? ", String.valueOf(oldAdminId));
            valuesNew.put("adminUid", Long.valueOf(newAdminId));
            this.mEdmStorageProvider.update(tableName, valuesNew, valuesMap);
        } catch (SQLiteException e) {
            Log.w(TAG, "could not execute update() for tablename : " + tableName);
            result = false;
        } catch (Exception e2) {
            Log.w(TAG, "could not execute update() for tablename : " + tableName);
            result = false;
        }
        return result;
    }

    /**
     * Acts only when the old admin has rows in tableName. It then deletes the new admin's rows and
     * moves the old admin's rows across. For example, with old uid 5 owning one PASSWORD row and
     * new uid 9 owning another, uid 9's row is deleted and uid 5's row becomes uid 9's. If the old
     * admin has no rows, the new admin's rows stay and the result is true.
     */
    private boolean updateTableDefaultValues(String tableName, long oldAdminId, long newAdminId) {
        boolean result = true;
        ContentValues values = new ContentValues();
        try {
            values.put("adminUid", Long.valueOf(oldAdminId));
            if (this.mEdmStorageProvider.getCount(tableName, values) > 0) {
                // The && short-circuits, so the rows are moved only after the delete reports
                // success.
                if (!(deleteTableRow(tableName, "adminUid", newAdminId) && updateTableAdminUid(tableName, oldAdminId, newAdminId))) {
                    result = false;
                }
            }
        } catch (SQLiteException e) {
            Log.w(TAG, "could not execute getCount() for tablename : " + tableName);
            result = false;
        } catch (Exception e2) {
            Log.w(TAG, "could not execute getCount() for tablename : " + tableName);
            result = false;
        }
        return result;
    }

    /** The old admin's install whitelist becomes the new admin's. */
    private boolean updateWhitelistInstallApp(String tableName, long oldAdminId, long newAdminId) {
        return updateTableAdminUid(tableName, oldAdminId, newAdminId);
    }

    /**
     * Stores "nok" under the generic key migrationState when isBlock is true, and "ok" otherwise.
     * Both writes run with the binder identity cleared, so the storage provider sees this process.
     * Exceptions are caught inside each branch, so the identity restore below is always reached.
     */
    public boolean blockAdminToReceivePolicy(boolean isBlock) {
        enforceMigrationAgentSecurityCheck();
        boolean result = true;
        long identity = Binder.clearCallingIdentity();
        if (isBlock) {
            try {
                result = this.mEdmStorageProvider.putGenericValue("migrationState", "nok");
            } catch (Exception e) {
                Log.d(TAG, "Exception occured during set migration STATE_NOK : " + e);
                result = false;
            }
        } else {
            try {
                result = this.mEdmStorageProvider.putGenericValue("migrationState", "ok");
            } catch (Exception e) {
                Log.d(TAG, "Exception occured during set migration STATE_OK : " + e);
                result = false;
            }
        }
        Binder.restoreCallingIdentity(identity);
        return result;
    }

    /**
     * No permission check. It reports the static flag from the latest migration step or failed
     * security check, and it is true before any such event.
     */
    public boolean getEnterpriseMigrationResult() {
        return migrationResult;
    }

    /**
     * Resolves the old container id, the new user id and both admin uids. Then, for each package
     * the old admin has in APPLICATION whose controlState has bit 0x2 set, it disables the
     * package's non-containerized name for the new admin. For example, controlState 6 gives 6 & 2
     * = 2, so the package is disabled; controlState 5 gives 0, so it is skipped. Apart from the
     * security check, it does not change migrationResult.
     */
    public boolean migrateApplicationDisablePolicy(int newUserId) {
        enforceMigrationAgentSecurityCheck();
        boolean result = true;
        // Both statics must be set before the uid lookups, because getNewConatinerAdminUID filters
        // on NEW_CONTAINER_USER_ID.
        OLD_CONTAINER_ID = getOldContainerID();
        NEW_CONTAINER_USER_ID = (long) newUserId;
        long oldAdminUid = getOldConatinerAdminUID();
        long newAdminUid = getNewConatinerAdminUID();
        List<String> packageNameList = new ArrayList();
        ContextInfo mContextInfo = new ContextInfo((int) newAdminUid, 0);
        try {
            ContentValues values = new ContentValues();
            values.put("adminUid", Long.valueOf(oldAdminUid));
            // If this query fails, the list stays empty, so the loop does nothing and only the row
            // deletion below runs.
            packageNameList = this.mEdmStorageProvider.getStringList("APPLICATION", "packageName", values);
        } catch (SQLiteException e) {
            Log.w(TAG, "could not execute getStringList() in Disable Application Policy");
            result = false;
        } catch (Exception e2) {
            Log.w(TAG, "could not execute getStringList() in Disable Application Policy");
            result = false;
        }
        for (int i = 0; i < packageNameList.size(); i++) {
            Log.d(TAG, "check application disabled : " + packageNameList.get(i));
            String packageName = packageNameList.get(i);
            ContentValues values = new ContentValues();
            values.put("adminUid", Long.valueOf(oldAdminUid));
            values.put("packageName", packageName);
            try {
                ContentValues retVal = this.mEdmStorageProvider.getValue("APPLICATION", "controlState", values);
                if (retVal == null || retVal.getAsInteger("controlState") == null) {
                    continue;
                }
                int controlState = retVal.getAsInteger("controlState").intValue();
                if (2 != (controlState & 2)) {
                    continue;
                }
                try {
                    boolean stateResult = this.mApplicationPolicyService.setApplicationState(mContextInfo,
                            EnterpriseContainerManager.getNonContainerizedString(packageName), false);
                    Log.d(TAG, "setApplicationState(false) for Application Policy Update package name : " + packageName + " returned : " + stateResult);
                } catch (Exception e) {
                    Log.d(TAG, "setApplicationState(false) for Application Policy Update could not be executed for package name : " + packageName);
                    result = false;
                }
            } catch (SQLiteException e) {
                Log.w(TAG, "could not execute getValue() for tablename : APPLICATION package name : " + packageName);
                result = false;
            } catch (Exception e2) {
                Log.w(TAG, "could not execute getValue() for tablename : APPLICATION package name : " + packageName);
                result = false;
            }
        }
        // Runs last because deleting the old container's ADMIN row makes the old-container lookups
        // return -1 from then on; all ids for this migration were read above.
        for (int i = 0; i < deleteOldContainerIDRowTableNames.length; i++) {
            boolean deleted = deleteTableRow(deleteOldContainerIDRowTableNames[i], "containerID", OLD_CONTAINER_ID);
            Log.d(TAG, "deleteTableRow() for TableName : " + deleteOldContainerIDRowTableNames[i] + " returned : " + deleted);
            result = result && deleted;
        }
        return result;
    }

    /**
     * Drops the first 16 characters whatever they are. For example, "sec_container_1.com.example"
     * becomes "com.example". A string shorter than the prefix makes substring throw
     * StringIndexOutOfBoundsException.
     */
    String removePrefixPkgName(String packageName) {
        return packageName.substring(PREFIX_OF_CONTAINERIZED_APP.length());
    }

    /**
     * Returns newAdminUid once the migration has run, or -1 when a required id is missing. Whether
     * each step succeeded is recorded only in migrationResult, so callers must read
     * getEnterpriseMigrationResult. Ids are looked up before the identity is cleared, and all
     * table rewrites and service calls in the try block run with this process's identity.
     */
    public long migrateEnterpriseDB(int newUserId, boolean doMigrateRestriction) throws SecurityException {
        enforceMigrationAgentSecurityCheck();
        boolean restrictionDB = true;
        OLD_CONTAINER_ID = getOldContainerID();
        NEW_CONTAINER_USER_ID = (long) newUserId;
        long oldAdminUid = getOldConatinerAdminUID();
        long newAdminUid = getNewConatinerAdminUID();
        long adminId = getAdminID();
        ContextInfo mContextInfo = new ContextInfo((int) newAdminUid, 0);
        long identity = Binder.clearCallingIdentity();
        try {
            // Each helper returns -1 when its lookup finds nothing, so any missing old admin, new
            // admin or old container stops the migration before any row changes. The finally block
            // still restores the identity on this early return.
            if (this.mEdmStorageProvider == null || oldAdminUid <= 0 || newAdminUid <= 0 || adminId <= 0 || OLD_CONTAINER_ID <= 0) {
                Log.d(TAG, "Error in Enterprise Container migration " + this.mEdmStorageProvider + " " + oldAdminUid + " " + adminId + " " + newAdminUid + " " + OLD_CONTAINER_ID + " " + mContextInfo);
                migrationResult = false;
                return -1;
            }
            migrationResult = true;
            // This branch moves data only. It leaves the old container's CONTAINER and ADMIN rows
            // in place; only the other branch deletes them.
            if (doMigrateRestriction) {
                boolean retVal = true;
                // Each table's outcome is ANDed into migrationResult, so one failing table clears
                // the flag while the loop still processes the other tables.
                for (int i = 0; i < updateDefaultValuesTableNames.length; i++) {
                    retVal = updateTableDefaultValues(updateDefaultValuesTableNames[i], oldAdminUid, newAdminUid);
                    Log.d(TAG, "updateTableDefaultValues() for TableName : " + updateDefaultValuesTableNames[i] + " returned : " + retVal);
                    migrationResult = retVal && migrationResult;
                }
                // Only the outcome of the last default-values table decides the restriction follow-up
                restrictionDB = retVal;
                if (restrictionDB) {
                    try {
                        // Turns screen capture off for the new admin, and runs only when the
                        // default-values check above passed.
                        this.mRestrictionPolicyService.setScreenCapture(mContextInfo, false);
                    } catch (Exception e) {
                        Log.d(TAG, "Some unknown exception occured in Restriction Policy setScreenCapture() call!!! " + e);
                        migrationResult = false;
                    }
                }
                // Every listed table is rewritten even after an earlier one fails; a failure only
                // clears migrationResult.
                for (int i = 0; i < updateAdminUIDTableNames.length; i++) {
                    retVal = updateTableAdminUid(updateAdminUIDTableNames[i], oldAdminUid, newAdminUid);
                    Log.d(TAG, "updateTableAdminUid() for TableName : " + updateAdminUIDTableNames[i] + " returned : " + retVal);
                    migrationResult = retVal && migrationResult;
                }
                for (int i = 0; i < updatePackageNameTableNames.length; i++) {
                    retVal = updatePkgNameInApplicationTable(updatePackageNameTableNames[i], "packageName", oldAdminUid, newAdminUid, adminId);
                    Log.d(TAG, "updatePkgNameInApplicationTable() for TableName : " + updatePackageNameTableNames[i] + " returned : " + retVal);
                    migrationResult = retVal && migrationResult;
                }
                retVal = updateWhitelistInstallApp(WHITE_LIST_INSTALL_APPS_TABLE, oldAdminUid, newAdminUid);
                Log.d(TAG, "updateWhitelistInstallApp() for TableName : WhiteListInstallApps returned : " + retVal);
                migrationResult = retVal && migrationResult;
                retVal = updateBrowserProxy(BROWSER_PROXY_TABLE, oldAdminUid, newAdminUid);
                Log.d(TAG, "updateBrowserProxy() for TableName : BROWSER_PROXY returned : " + retVal);
                migrationResult = retVal && migrationResult;
                retVal = updateContainerSettingsTable(CONTAINER_SETTINGS_TABLE, oldAdminUid, newAdminUid);
                Log.d(TAG, "updateContainerSettingsTable() for TableName : ContainerSettings returned : " + retVal);
                migrationResult = retVal && migrationResult;
                // This result is only logged and is not folded into migrationResult, here and in
                // the other branch.
                retVal = updateDefaultContainerApplications(adminId);
                Log.d(TAG, "updateDefaultContainerApplications() for TableName : packageName returned : " + retVal);
            } else {
                // Without restriction migration, only the uninstall blocks are cleared and the old
                // container's rows are deleted.
                boolean retVal = updateDefaultContainerApplications(adminId);
                Log.d(TAG, "updateDefaultContainerApplications() for TableName : packageName returned : " + retVal);
                for (int i = 0; i < deleteOldContainerIDRowTableNames.length; i++) {
                    boolean deleted = deleteTableRow(deleteOldContainerIDRowTableNames[i], "containerID", OLD_CONTAINER_ID);
                    Log.d(TAG, "deleteTableRow() for TableName : " + deleteOldContainerIDRowTableNames[i] + " returned : " + deleted);
                    migrationResult = migrationResult && deleted;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Some unknown exception occured in enterprise DB migration!!! " + e);
            migrationResult = false;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
        // Runs after the identity is restored, so the restriction service is called with the
        // original caller's identity. If an exception ended the try block before restrictionDB was
        // assigned, restrictionDB is still true and this call is still made.
        if (doMigrateRestriction && restrictionDB) {
            try {
                this.mRestrictionPolicyService.onUserMigrated((int) NEW_CONTAINER_USER_ID);
                Log.d(TAG, "Restriction Policy onUserMigrated() called for TableName : RESTRICTION");
            } catch (Exception e) {
                Log.d(TAG, "Some unknown exception occured in Restriction Policy onUserMigrated() call!!! " + e);
                migrationResult = false;
            }
        }
        // Returned even when migrationResult is false; only the early id check returns -1.
        return newAdminUid;
    }
}
