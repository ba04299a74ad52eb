package com.android.server.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.IDevicePolicyManagerExt;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.ServiceManager;

import com.android.server.enterprise.storage.EcppStorageProvider;
import com.samsung.android.knox.IEnterpriseDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.util.Arrays;

import start.Part001Enterprise;
import start.Start;

/** The container agent moves an old container admin's password policy from ecpp.enterprise.db to the device policy. */
@RunWith(RobolectricTestRunner.class)
public class EcppMigrationManagerTest {
    @Test
    public void onlyTheContainerAgentMigratesTheOldPasswordPolicy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise());
        IEnterpriseDeviceManager edms = IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
        ComponentName admin = new ComponentName("com.a.mdm", "com.a.mdm.Admin");
        File db = new File(System.getProperty("program.root") + "/data/system/container/databases/ecpp.enterprise.db");
        db.getParentFile().mkdirs();
        assertFalse("no admin yet", new EcppStorageProvider(context).findContainerAdmin(1, admin));
        try (SQLiteDatabase ecpp = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            ContentValues row = new ContentValues();
            row.put("componentName", "com.a.mdm/com.a.mdm.Admin");
            row.put("passwordContainerID", 1);
            row.put("passwordMinimumLength", 6);
            row.put("passwordHistory", 3);
            row.put("maximumTimeToLockPassword", 60000L);
            ecpp.insert("PASSWORD_POLICY", null, row);
        }

        ShadowBinder.setCallingUid(1000);
        ShadowBinder.setCallingPid(4321);
        shadowOf(context.getPackageManager()).setNameForUid(1000, "android.uid.system:1000");
        try {
            edms.migrateEcppDB(admin, 0, 10001);
            fail("only the container agent may migrate");
        } catch (SecurityException expected) {
        }
        ActivityManager.RunningAppProcessInfo agent = new ActivityManager.RunningAppProcessInfo("com.sec.knox.containeragent", 4321, null);
        agent.pkgList = new String[] {"com.sec.knox.containeragent"};
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(agent));
        assertFalse("no such admin in the old container", edms.migrateEcppDB(new ComponentName("com.b", "com.b.A"), 0, 10001));
        // (last: a copy whose service is absent leaves the identity cleared until the binder call ends, here the test)
        assertTrue(edms.migrateEcppDB(admin, 0, 10001));
        assertEquals(Long.valueOf(6), IDevicePolicyManagerExt.get(0, admin, "PasswordMinimumLength"));
        assertEquals(Long.valueOf(3), IDevicePolicyManagerExt.get(0, admin, "PasswordHistoryLength"));
        assertEquals(Long.valueOf(60000), IDevicePolicyManagerExt.get(0, admin, "MaximumTimeToLock"));
    }
}
