/*
 * Boots the enterprise part before each test, fetches the enterprise policy binder, and installs
 * an admin package holding one granted permission. An admin passes
 * enforceActiveAdminPermissionByContext only while active and only for permissions it holds.
 * Owner-only checks refuse a caller from another user, and an app's own uid may not activate
 * itself. With activateLicense returning false, no licence info and no authorised admin result.
 * install is shared with the migration test.
 */
package com.android.server.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.ServiceManager;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.samsung.android.knox.license.EnterpriseLicenseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Arrays;
import java.util.List;

import start.Part001Enterprise;
import start.Start;

/** The enterprise device manager as the start brings it up: admins, their permission checks, the licence. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseDeviceManagerServiceTest {
    /**
     * Android uids are userId × 100000 + app id, so 10123 is an app of user 0.
     */
    static final int ADMIN_UID = 10123;
    static final String ADMIN_PKG = "com.example.mdm";
    static final String PERM = "android.permission.sec.MDM_FIREWALL";

    private Context mContext;
    private IEnterpriseDeviceManager mEdms;

    /** Installs a package with the given uid and granted permissions. */
    public static void install(Context context, String pkg, int uid, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        // Every requested permission is flagged as granted, so the package holds each one listed.
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(context.getPackageManager()).installPackage(info);
        // Maps the uid back to the package, so lookups by calling uid find it.
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, pkg);
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Start.boot(mContext, new Part001Enterprise());
        // Wraps the registered binder with asInterface, so calls go through the same interface a
        // client uses.
        mEdms = IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
        install(mContext, ADMIN_PKG, ADMIN_UID, PERM);
    }

    @Test
    public void activeAdminWithPermissionPassesAndOthersAreRefused() throws Exception {
        // The client manager is fetched under its own service name, separate from the binder
        // above.
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy_new");
        ContextInfo admin = new ContextInfo(ADMIN_UID);
        // Before activation the uid holds the permission but is no admin, so the check throws.
        try {
            edm.enforceActiveAdminPermissionByContext(admin, PERM);
            fail("not yet an admin");
        } catch (SecurityException expected) {
        }
        // Activation for user 0 succeeds with the test's own calling identity, whereas the second
        // test shows the admin's uid refused.
        assertTrue(mEdms.activateAdminForUser(new ComponentName(ADMIN_PKG, ".Receiver"), true, 0));
        // On success the check returns the ContextInfo it was given.
        assertEquals(admin, edm.enforceActiveAdminPermissionByContext(admin, PERM));
        assertEquals(List.of(new ComponentName(ADMIN_PKG, ".Receiver")), edm.getActiveAdmins(0));
        try {
            // An active admin is still refused a permission it was never granted.
            edm.enforceActiveAdminPermissionByContext(admin, "android.permission.sec.MDM_SMARTCARD");
            fail("permission not held");
        } catch (SecurityException expected) {
        }
        // Passing false deactivates the admin, after which the check fails again.
        assertTrue(mEdms.activateAdminForUser(new ComponentName(ADMIN_PKG, ".Receiver"), false, 0));
        try {
            edm.enforceActiveAdminPermissionByContext(admin, PERM);
            fail("admin removed");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void ownerOnlyChecksRefuseOtherUsersAndOnlySystemChangesAdmins() throws Exception {
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy_new");
        try {
            // 1010123 is 10 × 100000 + 10123: the same app id, but in user 10, which the
            // owner-only check refuses.
            edm.enforceOwnerOnlyAndActiveAdminPermission(new ContextInfo(1010123), PERM);
            fail("admin of user 10");
        } catch (SecurityException expected) {
        }
        try {
            // Switches the calling uid to the admin's own; the finally block resets it so later
            // calls run as the test again.
            ShadowBinder.setCallingUid(ADMIN_UID);
            mEdms.activateAdminForUser(new ComponentName(ADMIN_PKG, ".Receiver"), true, 0);
            fail("an app may not make itself an admin");
        } catch (SecurityException expected) {
        } finally {
            ShadowBinder.reset();
        }
    }

    @Test
    public void licenceServerRefusesSoNoAdminIsAuthorized() throws Exception {
        // The admin is active, yet the refused licence leaves no licence info and no authorised
        // admin for its uid, while the licence policy service is still registered.
        assertTrue(mEdms.activateAdminForUser(new ComponentName(ADMIN_PKG, ".Receiver"), true, 0));
        EnterpriseLicenseManager elm = EnterpriseLicenseManager.getInstance(mContext);
        assertEquals(false, elm.activateLicense(new ContextInfo(ADMIN_UID), "KEY-1234", ADMIN_PKG));
        assertEquals(0, elm.getAllLicenseInfo().length);
        assertNull(EnterpriseDeviceManagerService.getInstance().getActiveSamsungAuthorizedAdmin(ADMIN_UID));
        assertNotNull(EnterpriseDeviceManagerService.getPolicyService("enterprise_license_policy"));
    }
}
