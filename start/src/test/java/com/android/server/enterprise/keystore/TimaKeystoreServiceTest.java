package com.android.server.enterprise.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.ServiceManager;

import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.keystore.ITimaKeystore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import start.Part001Core;
import start.Part001Enterprise;
import start.Start;

/** The TIMA keystore policy: an app with the keystore permission turns the TIMA keystore on for itself. */
@RunWith(RobolectricTestRunner.class)
public class TimaKeystoreServiceTest {
    @Test
    public void enabledKeystoreIsStoredPerPackage() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise(), new Part001Core());
        ITimaKeystore keystore = ITimaKeystore.Stub.asInterface(ServiceManager.getService("knox_timakeystore_policy"));
        ContextInfo app = new ContextInfo(10060);
        ShadowBinder.setCallingUid(10060);
        shadowOf(context.getPackageManager()).setNameForUid(10060, "com.a.mdm");
        try {
            keystore.enableTimaKeystore(app, true);
            fail("no keystore permission");
        } catch (SecurityException expected) {
        }
        shadowOf(context).grantPermissions(Binder.getCallingPid(), 10060, "com.samsung.android.knox.permission.KNOX_TIMA_KEYSTORE");

        assertFalse(keystore.isTimaKeystoreEnabledForUKS(1, 10060));
        assertTrue(keystore.enableTimaKeystore(app, true));
        List<ContentValues> rows = new EdmStorageProvider(context).getValuesList("TimaKeystorePolicy", null, null);
        assertEquals(1, rows.size());
        assertEquals("com.a.mdm", rows.get(0).getAsString("pkgName"));
        assertTrue(keystore.isTimaKeystoreEnabled(app));
        assertTrue(keystore.isTimaKeystoreEnabledForUKS(1, 10060));
        assertTrue(keystore.enableTimaKeystore(app, false));
        assertFalse(keystore.isTimaKeystoreEnabledInDB(app));

        try {
            keystore.getContainerAdminDetails(3, 10060, null);
            fail("only the downloadable keystore may ask");
        } catch (SecurityException expected) {
        }
        shadowOf(context).grantPermissions(Binder.getCallingPid(), 10060, "com.samsung.android.knox.permission.KNOX_DKS_INTERNAL");
        assertTrue(keystore.getContainerAdminDetails(3, 10060, null).getBoolean("SET_ADMIN_INFO_TABLE_FORDEFAULTCCMPROFILE"));
        assertEquals("CCM-System", new EdmStorageProvider(context).getString("ADMIN_INFO", "adminUid", "10060", "adminName"));
        ContentValues container = new ContentValues();
        container.put("containerID", 150);
        container.put("adminUid", 10060);
        new EdmStorageProvider(context).putValues("CONTAINER", container);
        assertEquals(10060, keystore.getContainerAdminDetails(1, 150, null).getInt("CONTAINEROWNERUID"));
    }

    @Test
    public void removedUserLosesItsKeysBelowTheRoot() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise(), new Part001Core());
        // the service's folders below program.root, read when its class was loaded (perhaps by an earlier test)
        String tima = ReflectionHelpers.getStaticField(TimaKeystoreService.class, "TIMA_KEYSTORE_PATH");
        File keys = new File(tima, "user_12/k");
        File fips = new File((String) ReflectionHelpers.getStaticField(TimaKeystoreService.class, "FIPS_TIMA_KEYSTORE_PATH"), "user_12/k");
        File other = new File(tima, "user_13");
        for (File key : new File[] {keys, fips}) {
            key.getParentFile().mkdirs();
            key.createNewFile();
        }
        other.mkdirs();

        context.sendBroadcast(new Intent("android.intent.action.USER_REMOVED").putExtra("android.intent.extra.user_handle", 12));
        ShadowLooper.idleMainLooper();
        assertFalse(keys.getParentFile().exists());
        assertFalse(fips.getParentFile().exists());
        assertTrue(other.exists());
    }
}
