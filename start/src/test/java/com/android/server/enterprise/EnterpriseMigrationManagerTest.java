/*
 * Seeds enterprise storage with an old container 1 whose admin uid 10099 owns a smart card
 * address, a password row and an application policy. It installs and activates a new admin, uid
 * 10001, for user 0. blockAdminToReceivePolicy refuses a caller not running as the container
 * agent. Once the agent process holds the calling pid, migrateEnterpriseDB moves the old admin's
 * rows to the new admin. migrateApplicationDisablePolicy then removes the old container and its
 * admin, so a second migration returns -1.
 */
package com.android.server.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.ServiceManager;

import com.android.server.enterprise.storage.ContainerStorageHelper;
import com.android.server.enterprise.storage.ContainerStorageProvider;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.IEnterpriseDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import start.Part001Enterprise;
import start.Start;

/** The container agent moves the old (knox 1) container admin's policies onto the user's admin. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseMigrationManagerTest {
    private static final int OLD_ADMIN = 10099;
    private static final int NEW_ADMIN = 10001;

    /**
     * Takes alternating column names and values and stores each value as its string form, so 10099
     * becomes "10099"; an odd argument count throws on the missing last value.
     */
    private static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    @Test
    public void oldContainerAdminsPoliciesBecomeTheUsersAdmins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise());
        IEnterpriseDeviceManager edms = IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
        // Installed with no permissions, only so that uid 10001 has a package for activation.
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", NEW_ADMIN);
        assertTrue(edms.activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0));
        EdmStorageProvider storage = new EdmStorageProvider(context);
        // the old container (1) of the owner, its admin and its policies
        storage.putValuesNoUpdate("ADMIN", row("adminUid", OLD_ADMIN, "adminName", "com.old.mdm", "userID", 0, "containerID", 1, "adminID", 7));
        storage.putValuesNoUpdate("CONTAINER", row("containerID", 1, "adminUid", OLD_ADMIN));
        storage.putValuesNoUpdate("SmartCardEmailTable", row("adminUid", OLD_ADMIN, "EmailAddress", "a@x.com"));
        // Both admins hold a PASSWORD row, so exactly one row for the new admin after migration
        // shows the old row replaced the new one rather than being added.
        storage.putValuesNoUpdate("PASSWORD", row("adminUid", NEW_ADMIN));
        storage.putValuesNoUpdate("PASSWORD", row("adminUid", OLD_ADMIN));
        // The application's package name is the same name the container database lists for
        // container 1.
        storage.putValuesNoUpdate("APPLICATION", row("adminUid", OLD_ADMIN, "packageName", "sec_container_1.com.b", "controlState", 2));
        new File(System.getProperty("program.root") + "/data/system/container/databases").mkdirs();
        // Opens the container database under program.root's container directory, which must exist
        // first.
        SQLiteDatabase containers = ContainerStorageHelper.getInstance(context, null).getWritableDatabase();
        containers.insert("container", null, row("containerid", 1, "packages", "sec_container_1.com.b"));
        // Container 1 lists its one package and container 2 has none, so package lookup is per
        // container.
        assertEquals(List.of("sec_container_1.com.b"), ContainerStorageProvider.getInstance(context).getPackageNames(1));
        assertEquals(List.of(), ContainerStorageProvider.getInstance(context).getPackageNames(2));

        // Same system uid and pid as later, so the refusal below comes from the missing agent
        // process.
        ShadowBinder.setCallingUid(1000);
        ShadowBinder.setCallingPid(4321);
        shadowOf(context.getPackageManager()).setNameForUid(1000, "android.uid.system:1000");
        try {
            edms.blockAdminToReceivePolicy(true);
            fail("only the container agent migrates");
        } catch (SecurityException expected) {
        }
        // Without the agent the migration result reads false.
        assertFalse(edms.getEnterpriseMigrationResult());
        ActivityManager.RunningAppProcessInfo agent = new ActivityManager.RunningAppProcessInfo("com.sec.knox.containeragent", 4321, null);
        agent.pkgList = new String[] {"com.sec.knox.containeragent"};
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(agent));

        assertTrue(edms.blockAdminToReceivePolicy(true));
        // Blocking records migrationState as "nok" in generic storage.
        assertEquals("nok", storage.getGenericValue("migrationState"));
        // Returns the uid of the admin that receives the policies, 10001.
        assertEquals(NEW_ADMIN, edms.migrateEnterpriseDB(0, true));
        ContentValues byOld = row("adminUid", OLD_ADMIN);
        ContentValues byNew = row("adminUid", NEW_ADMIN);
        // The smart card address now belongs to the new admin, and none is left under the old one.
        assertEquals(0, storage.getCount("SmartCardEmailTable", byOld));
        assertEquals("a@x.com", storage.getString("SmartCardEmailTable", "EmailAddress", byNew));
        assertEquals("the old admin's password policy replaces the new one's", 1, storage.getCount("PASSWORD", byNew));
        assertEquals(0, storage.getCount("PASSWORD", byOld));

        // Runs after the policy move and clears the old container's CONTAINER and ADMIN rows.
        edms.migrateApplicationDisablePolicy(0);
        assertEquals(0, storage.getCount("CONTAINER", row("containerID", 1)));
        assertEquals(0, storage.getCount("ADMIN", row("containerID", 1)));
        // With the old container gone there is nothing left to migrate, so the call returns -1.
        assertEquals(-1, edms.migrateEnterpriseDB(0, true));
    }
}
