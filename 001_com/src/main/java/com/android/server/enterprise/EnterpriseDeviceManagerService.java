/*
 * Keeps the active admins as rows of the ADMIN table through EdmStorageProvider, and keeps a
 * static, name-keyed registry of policy service objects. Admin changes, and the system-ready
 * signal, go out to every registered EnterpriseServiceCallback through forEachPolicy. The
 * permission checks always let system uids through. Other callers must be in the ADMIN table, must
 * hold a permission, or both, and must be of user 0 for the owner-only variants. The expected
 * order is construction (which sets the singleton and empties the registry), then
 * startPolicyServices, then systemReady. A policy registered after systemReady is readied at once
 * by addPolicyService.
 */
package com.android.server.enterprise;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

import com.android.server.enterprise.application.ApplicationPolicy;
import com.android.server.enterprise.billing.EnterpriseBillingPolicy;
import com.android.server.enterprise.bluetooth.BluetoothSecureModePolicy;
import com.android.server.enterprise.dlp.DLPManagerPolicyService;
import com.android.server.enterprise.dualsim.DualSimPolicyService;
import com.android.server.enterprise.firewall.FirewallPolicy;
import com.android.server.enterprise.license.EnterpriseLicenseService;
import com.android.server.enterprise.log.LogManagerService;
import com.android.server.enterprise.scep.EnterpriseCertEnrollPolicy;
import com.android.server.enterprise.shareddevice.EnterpriseSharedDevicePolicy;
import com.android.server.enterprise.smartcard.SmartCardBrowserPolicy;
import com.android.server.enterprise.smartcard.SmartCardEmailPolicy;
import com.android.server.enterprise.sso.GenericSSOService;
import com.android.server.enterprise.vpn.knoxvpn.KnoxVpnEngineService;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceAdminInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The enterprise device manager service ("enterprise_policy"): keeps the active admins (ADMIN table
 * of enterprise.db), checks an admin's calls against its permissions, and creates, registers and
 * drives the policy services (EnterpriseServiceCallback).
 */
public class EnterpriseDeviceManagerService extends IEnterpriseDeviceManager.Stub {
    private static final String TAG = "EnterpriseDeviceManagerService";
    public static final String SERVICE_NAME = "enterprise_policy";

    /**
     * Set by each construction, under the registry lock, so it holds the newest instance. It is
     * read without the lock by getInstance and addPolicyService, and is null until the first
     * construction.
     */
    private static EnterpriseDeviceManagerService sInstance;
    /**
     * A LinkedHashMap, so callbacks() and forEachPolicy visit policies in registration order.
     * Putting an existing name replaces the service but keeps the name's first position. Every
     * access synchronizes on the map itself.
     */
    private static final Map<String, Object> sPolicyServices = new LinkedHashMap<>();

    private final Context mContext;
    private final EdmStorageProvider mStorage;
    /**
     * Once true, addPolicyService gives a newly registered callback systemReady at once, so a
     * policy added late does not miss the signal.
     */
    private boolean mSystemReady;

    public EnterpriseDeviceManagerService(Context context) {
        mContext = context;
        mStorage = new EdmStorageProvider(context);
        // A second instance would drop every service registered before it, because the registry is
        // static.
        synchronized (sPolicyServices) {
            sInstance = this;
            sPolicyServices.clear();
        }
    }

    public static EnterpriseDeviceManagerService getInstance() {
        return sInstance;
    }

    // ---- policy registry ---------------------------------------------------------------------

    /** The policy service registered under the name, or null. */
    public static Object getPolicyService(String name) {
        synchronized (sPolicyServices) {
            return sPolicyServices.get(name);
        }
    }

    /**
     * Registers a policy service under the name its clients use; with publish set it is also added
     * to the ServiceManager. The other policies are told of it, and it learns of those already there.
     */
    public static void addPolicyService(String name, Object service, boolean publish) {
        // The snapshot is taken before the put, so the new service is never told of itself. A
        // replaced same-named service is still in the snapshot and hears of its successor. The
        // callbacks below run outside the registry lock. A service registered earlier hears of
        // each later one, but the new service is not told here of those already present.
        List<Object> others;
        synchronized (sPolicyServices) {
            others = new ArrayList<>(sPolicyServices.values());
            sPolicyServices.put(name, service);
        }
        // Publishing applies only to IBinder services; a non-binder service with publish set is
        // just kept in the registry.
        if (publish && service instanceof IBinder) {
            ServiceManager.addService(name, (IBinder) service);
        }
        // Non-binder services, such as ApplicationPolicy, are never announced to the others.
        if (service instanceof IBinder) {
            for (Object other : others) {
                if (other instanceof EnterpriseServiceCallback) {
                    ((EnterpriseServiceCallback) other).notifyToAddSystemService(name, (IBinder) service);
                }
            }
        }
        // Before systemReady the flag is false and the later fan-out covers this service. After
        // it, only this direct call readies the service.
        EnterpriseDeviceManagerService edms = sInstance;
        if (edms != null && edms.mSystemReady && service instanceof EnterpriseServiceCallback) {
            ((EnterpriseServiceCallback) service).systemReady();
        }
    }

    /**
     * Copying under the lock lets forEachPolicy iterate unlocked. A policy that registers another
     * service during an event therefore cannot cause a ConcurrentModificationException on the live
     * map.
     */
    private static List<EnterpriseServiceCallback> callbacks() {
        List<EnterpriseServiceCallback> list = new ArrayList<>();
        synchronized (sPolicyServices) {
            for (Object service : sPolicyServices.values()) {
                if (service instanceof EnterpriseServiceCallback) {
                    list.add((EnterpriseServiceCallback) service);
                }
            }
        }
        return list;
    }

    /** Creates the policy services this service runs and registers each under its name. */
    public void startPolicyServices() {
        // Order sets who hears of whom. For example, when firewall_policy is added, each of the
        // seven earlier entries that implements EnterpriseServiceCallback gets
        // notifyToAddSystemService. The license service must be registered under this exact name
        // because getActiveSamsungAuthorizedAdmin looks it up by it.
        addPolicyService("enterprise_license_policy", new EnterpriseLicenseService(mContext), true);
        // ApplicationPolicy is neither an IBinder nor a callback, so it is not published, not
        // announced and gets no events; it is reached only through getPolicyService.
        addPolicyService("application_policy", new ApplicationPolicy(mContext), false);
        addPolicyService("dualsim_policy", new DualSimPolicyService(mContext), true);
        addPolicyService("log_manager_service", new LogManagerService(mContext), true);
        addPolicyService("smartcard_email_policy", new SmartCardEmailPolicy(mContext), true);
        addPolicyService("smartcard_browser_policy", new SmartCardBrowserPolicy(mContext), true);
        addPolicyService("bluetooth_secure_mode_policy", new BluetoothSecureModePolicy(mContext), true);
        addPolicyService("firewall_policy", new FirewallPolicy(mContext), true);
        addPolicyService("certenroll_policy", new EnterpriseCertEnrollPolicy(mContext), true);
        addPolicyService("enterprise_billing_policy", new EnterpriseBillingPolicy(mContext), true);
        addPolicyService("enterprise_dlp_service", new DLPManagerPolicyService(mContext), true);
        addPolicyService("enterprise_shared_device_policy", new EnterpriseSharedDevicePolicy(mContext), true);
        addPolicyService("genericssoservice", new GenericSSOService(mContext), true);
        addPolicyService("knox_vpn_policy", new KnoxVpnEngineService(mContext), true);
    }

    /** The system is up: every policy service gets systemReady. */
    public void systemReady() {
        // The flag is set before the fan-out. A service registered from inside some policy's
        // systemReady is not in the snapshot, but addPolicyService sees the flag and readies it.
        mSystemReady = true;
        forEachPolicy(EnterpriseServiceCallback::systemReady);
    }

    /** Tells each policy service of an event; one that fails does not keep it from the others. */
    private static void forEachPolicy(java.util.function.Consumer<EnterpriseServiceCallback> event) {
        // Only RuntimeExceptions are caught and logged. An Error still escapes and stops the
        // remaining policies from being told.
        for (EnterpriseServiceCallback callback : callbacks()) {
            try {
                event.accept(callback);
            } catch (RuntimeException e) {
                Log.e(TAG, "policy " + callback.getClass().getName() + " failed", e);
            }
        }
    }

    // ---- admins ------------------------------------------------------------------------------

    private int getUidForPackage(String packageName, int userId) {
        // A package not installed in that user yields -1, which every caller treats as failure.
        // The uid depends on the user: appId 10123 in user 10 is 1010123.
        try {
            return mContext.getPackageManager().getPackageUidAsUser(packageName, userId);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Matches by uid alone, so any row for the uid counts, whatever its user or container.
     */
    private boolean isActiveAdmin(int uid) {
        ContentValues where = new ContentValues();
        where.put("adminUid", uid);
        return mStorage.getCount("ADMIN", where) > 0;
    }

    /** Makes the admin component active (active true) or removes it (false) in the given user. */
    @Override
    public boolean activateAdminForUser(ComponentName admin, boolean active, int userId) {
        // The system check runs first, so a non-system caller gets a SecurityException even when
        // deactivating.
        enforceSystemCaller();
        if (!active) {
            return removeActiveAdmin(admin, userId);
        }
        int uid = getUidForPackage(admin.getPackageName(), userId);
        // A package missing from the user fails quietly with false, and no row is written.
        if (uid < 0) {
            return false;
        }
        // Activation is idempotent per uid. A second call, even with another receiver class of the
        // same package, returns true, leaves the first row as it is and notifies no one.
        if (isActiveAdmin(uid)) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("adminUid", uid);
        values.put("adminName", admin.getPackageName());
        values.put("receiverName", admin.getClassName());
        values.put("userID", userId);
        // Admins activated here are always stored with container 0.
        values.put("containerID", 0);
        // When the insert fails, false is returned before any policy hears of the admin.
        if (!mStorage.putValuesNoUpdate("ADMIN", values)) {
            return false;
        }
        // The row is stored before the event, so a policy reading ADMIN during onAdminAdded
        // already finds the admin.
        forEachPolicy(callback -> callback.onAdminAdded(uid));
        return true;
    }

    @Override
    public boolean removeActiveAdmin(ComponentName admin, int userId) {
        enforceSystemCaller();
        int uid = getUidForPackage(admin.getPackageName(), userId);
        // An unknown package or a uid without a row returns false, and no events are sent.
        if (uid < 0 || !isActiveAdmin(uid)) {
            return false;
        }
        // Pre-removal runs while the row and the admin's policies are still stored. The delete's
        // result is not checked, and onAdminRemoved follows regardless.
        forEachPolicy(callback -> callback.onPreAdminRemoval(uid));
        ContentValues where = new ContentValues();
        where.put("adminUid", uid);
        mStorage.delete("ADMIN", where);
        forEachPolicy(callback -> callback.onAdminRemoved(uid));
        return true;
    }

    @Override
    public List<ComponentName> getActiveAdmins(int userId) {
        // Filters on userID only, so rows of any container in that user are included. A user with
        // no admins gives an empty list.
        List<ComponentName> admins = new ArrayList<>();
        ContentValues where = new ContentValues();
        where.put("userID", userId);
        for (ContentValues row : mStorage.getValuesList("ADMIN", new String[] {"adminName", "receiverName"}, where)) {
            admins.add(new ComponentName(row.getAsString("adminName"), row.getAsString("receiverName")));
        }
        return admins;
    }

    /** The active admin of the uid when its package holds a licence, else null. */
    public EnterpriseDeviceAdminInfo getActiveSamsungAuthorizedAdmin(int uid) {
        // The package comes from the enterprise storage, not from PackageManager. A uid with no
        // stored package gives null.
        String packageName = mStorage.getPackageNameForUid(uid);
        if (packageName == null) {
            return null;
        }
        // Null also before startPolicyServices has registered the license service, or when the
        // package has no licence info.
        EnterpriseLicenseService license = (EnterpriseLicenseService) getPolicyService("enterprise_license_policy");
        if (license == null || license.getLicenseInfo(packageName) == null) {
            return null;
        }
        // Asks the public manager for the admin info of the uid's user (uid 1010123 means user 10)
        // and returns the first entry whose package matches.
        for (EnterpriseDeviceAdminInfo info : new com.samsung.android.knox.EnterpriseDeviceManager(mContext)
                .getActiveAdminsInfo(UserHandle.getUserId(uid))) {
            if (info.getPackageName().equals(packageName)) {
                return info;
            }
        }
        return null;
    }

    // ---- container migration -----------------------------------------------------------------

    @Override
    public boolean migrateEcppDB(ComponentName admin, int userId, long version) {
        // Each migration call below is passed unchanged to a per-context singleton migration
        // manager, which does the work and produces the result.
        return EcppMigrationManager.getInstance(mContext).migrateEcppDB(admin, userId, version);
    }

    @Override
    public long migrateEnterpriseDB(int newUserId, boolean migrateRestriction) {
        return EnterpriseMigrationManager.getInstance(mContext).migrateEnterpriseDB(newUserId, migrateRestriction);
    }

    @Override
    public boolean migrateApplicationDisablePolicy(int newUserId) {
        return EnterpriseMigrationManager.getInstance(mContext).migrateApplicationDisablePolicy(newUserId);
    }

    @Override
    public boolean blockAdminToReceivePolicy(boolean block) {
        return EnterpriseMigrationManager.getInstance(mContext).blockAdminToReceivePolicy(block);
    }

    @Override
    public boolean getEnterpriseMigrationResult() {
        return EnterpriseMigrationManager.getInstance(mContext).getEnterpriseMigrationResult();
    }

    // ---- permission checks -------------------------------------------------------------------

    /** Whether the uid is the system's: system, root, or this (the system server's) process. */
    private static boolean isSystemUid(int uid) {
        // The user part is stripped, so uid 1001000 (appId 1000 in user 10) counts as system. A
        // root uid in any user also counts.
        int appId = UserHandle.getAppId(uid);
        return appId == Process.SYSTEM_UID || appId == Process.ROOT_UID || uid == Process.myUid();
    }

    private static void enforceSystemCaller() {
        if (!isSystemUid(Binder.getCallingUid())) {
            throw new SecurityException("Only the system may change the active admins");
        }
    }

    private boolean holdsAny(int uid, List<String> permissions) {
        // A system uid passes whatever the list holds, even null.
        if (isSystemUid(uid)) {
            return true;
        }
        PackageManager pm = mContext.getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        // For any other uid, a null permission list, or a uid with no packages, fails. Any one
        // permission granted to any package sharing the uid is enough.
        if (packages == null || permissions == null) {
            return false;
        }
        for (String packageName : packages) {
            for (String permission : permissions) {
                if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ContextInfo callerContext(ContextInfo ctx) {
        // With no context the binder calling uid is used. Outside a binder call that is this
        // process's own uid, which passes as system.
        return ctx != null ? ctx : new ContextInfo(Binder.getCallingUid());
    }

    @Override
    public ContextInfo enforceActiveAdminPermission(List<String> permissions) {
        return enforceActiveAdminPermissionByContext(null, permissions);
    }

    /** The caller must be an active admin whose package holds one of the permissions (or the system itself). */
    @Override
    public ContextInfo enforceActiveAdminPermissionByContext(ContextInfo ctx, List<String> permissions) {
        ctx = callerContext(ctx);
        // System callers skip the ADMIN table, so they pass even when not registered as admins.
        if (isSystemUid(ctx.mCallerUid)) {
            return ctx;
        }
        // Admin status is checked before permissions, so a non-admin holding the permission still
        // gets the "not an active admin" error.
        if (!isActiveAdmin(ctx.mCallerUid)) {
            throw new SecurityException("Caller " + ctx.mCallerUid + " is not an active admin");
        }
        if (!holdsAny(ctx.mCallerUid, permissions)) {
            throw new SecurityException("Admin " + ctx.mCallerUid + " does not have " + permissions);
        }
        return ctx;
    }

    /** As enforceActiveAdminPermissionByContext, and the admin must be of the owner (user 0). */
    @Override
    public ContextInfo enforceOwnerOnlyAndActiveAdminPermission(ContextInfo ctx, List<String> permissions) {
        ctx = callerContext(ctx);
        // The user check comes first. An admin in user 10 (uid 1010123) is rejected even with the
        // permission, and so is a system uid of user 10.
        if (UserHandle.getUserId(ctx.mCallerUid) != UserHandle.USER_SYSTEM) {
            throw new SecurityException("Only the owner's admin may call this");
        }
        return enforceActiveAdminPermissionByContext(ctx, permissions);
    }

    /** The caller must hold one of the permissions; it need not be an admin. */
    @Override
    public ContextInfo enforcePermissionByContext(ContextInfo ctx, List<String> permissions) {
        ctx = callerContext(ctx);
        // No admin row is needed; a system uid passes through holdsAny.
        if (!holdsAny(ctx.mCallerUid, permissions)) {
            throw new SecurityException("Caller " + ctx.mCallerUid + " does not have " + permissions);
        }
        return ctx;
    }

    @Override
    public ContextInfo enforceOwnerOnlyPermissionByContext(ContextInfo ctx, List<String> permissions) {
        ctx = callerContext(ctx);
        if (UserHandle.getUserId(ctx.mCallerUid) != UserHandle.USER_SYSTEM) {
            throw new SecurityException("Only the owner may call this");
        }
        return enforcePermissionByContext(ctx, permissions);
    }

    /**
     * The context of the admin that put the calling package on its certificate whitelist
     * (CertificateWhiteListTable), when that admin holds one of the permissions; else null.
     */
    @Override
    public ContextInfo getAdminContextIfCallerInCertWhiteList(List<String> permissions) {
        // Uses the binder caller directly, not a ContextInfo. The first whitelist row whose admin
        // is active, in the caller's user and holding a permission wins. No match returns null
        // rather than throwing.
        int callingUid = Binder.getCallingUid();
        String[] packages = mContext.getPackageManager().getPackagesForUid(callingUid);
        if (packages == null) {
            return null;
        }
        for (String packageName : packages) {
            ContentValues where = new ContentValues();
            where.put("packageName", packageName);
            for (ContentValues row : mStorage.getValuesList("CertificateWhiteListTable", new String[] {"adminUid"}, where)) {
                // The stored value is converted with getAdminUidFromLUID before it is compared
                // with uids.
                int adminUid = EdmStorageProvider.getAdminUidFromLUID(row.getAsLong("adminUid"));
                if (UserHandle.getUserId(adminUid) == UserHandle.getUserId(callingUid)
                        && isActiveAdmin(adminUid) && holdsAny(adminUid, permissions)) {
                    return new ContextInfo(adminUid);
                }
            }
        }
        return null;
    }

    // ---- helpers the policies use ------------------------------------------------------------

    /** The user the call is for: the caller's user, or the current user for a system caller. */
    public static int getCallingOrCurrentUserId(ContextInfo ctx) {
        int uid = ctx == null ? Binder.getCallingUid() : ctx.mCallerUid;
        // Only the system uid of user 0 (uid 1000) maps to the foreground user. For example, with
        // user 10 in front it gives 10. Uid 1010123 gives 10 from its own uid, and root gives 0.
        if (UserHandle.getAppId(uid) == Process.SYSTEM_UID && UserHandle.getUserId(uid) == UserHandle.USER_SYSTEM) {
            return ActivityManager.getCurrentUser();
        }
        return UserHandle.getUserId(uid);
    }

    /** A context of the package in the given user, or null when there is none. */
    public static Context createContextAsUser(Context context, String packageName, int flags, int userId) {
        try {
            // The flags pass through unchanged. An unknown package is logged and gives null, so
            // callers must check for it.
            return context.createPackageContextAsUser(packageName, flags, UserHandle.of(userId));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "createContextAsUser " + packageName, e);
            return null;
        }
    }

    /** Whether one of the package's signatures is the given one (its chars string). */
    public static boolean comparePackageSignature(Context context, String packageName, String signature) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature s : info.signatures) {
                    // Compares the hex string form of each signature, and any one match is enough.
                    // A missing package, or one with no signatures, gives false.
                    if (s.toCharsString().equals(signature)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "comparePackageSignature " + packageName);
        }
        return false;
    }
}
