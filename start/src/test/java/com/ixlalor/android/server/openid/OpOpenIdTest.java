package com.ixlalor.android.server.openid;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Process;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixlalor.android.openid.IOpOpenIdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.security.MessageDigest;

/** Jobs 40-42: the "openid" binder, the id store and its access whitelist (online config). */
@RunWith(RobolectricTestRunner.class)
public class OpOpenIdTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        new java.io.File(System.getProperty("program.root"), "data/heytap-id").mkdirs();
    }

    private IOpOpenIdManager boot() {
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setMeid("12345678901234");
        OpOpenIdManagerService service = new OpOpenIdManagerService(mContext);
        service.onSystemReady();
        service.onBootComplete(); // feature 309: publishes "openid"
        return IOpOpenIdManager.Stub.asInterface(ServiceManager.getService("openid"));
    }

    private void whitelist(String open) {
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_OpenIdConfigList",
                "[{\"name\":\"openid_config_values\",\"value\":[{\"type\":\"isOpen\",\"val\":\"" + open + "\"},"
                        + "{\"type\":\"guid_pkg\",\"val\":\"com.shop\"}]}]");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void idsAnswerOnlyOnceTheWhitelistOpens() throws Exception {
        IOpOpenIdManager openid = boot();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        whitelist("0"); // the online config closes the feature
        assertNull(openid.getOpenId("com.shop", 10100, "OUID"));
        whitelist("1");
        String ouid = openid.getOpenId("com.shop", 10100, "OUID");
        assertEquals(64, ouid.length());
        assertEquals(ouid, openid.getOpenId("com.other", 10101, "OUID")); // one per user
        String auid = openid.getOpenId("com.shop", 10100, "AUID");
        assertNotEquals(auid, openid.getOpenId("com.other", 10101, "AUID")); // one per app
        openid.clearOpenId("com.shop", 10100, "OUID"); // a new OUID for the user
        assertNotEquals(ouid, openid.getOpenId("com.shop", 10100, "OUID"));
        // an app's AUID goes with the app
        mContext.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_PACKAGE_REMOVED,
                android.net.Uri.parse("package:com.shop")).putExtra(android.content.Intent.EXTRA_UID, 10100));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(auid, openid.getOpenId("com.shop", 10100, "AUID"));
        // GUID: the SHA-256 of "oneplus_openid" + MEID, upper-case hex
        byte[] sha = MessageDigest.getInstance("SHA-256").digest("oneplus_openid12345678901234".getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : sha) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), openid.getOpenId("com.shop", 10100, "GUID").toUpperCase());
        assertEquals("", openid.getOpenId("com.shop", 10100, "XYZ"));
    }

    @Test
    public void aClosedFeatureStaysClosedAfterTheLocalListIsMergedAtBoot() throws Exception {
        boot();
        whitelist("0");
        deviceFile("/system_ext/etc/heytapid_local_whitelist.xml", "<list><guid_pkg>com.local</guid_pkg></list>");
        boot(); // merges the local list into the stored one
        IOpOpenIdManager openid = boot();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        assertNull(openid.getOpenId("com.shop", 10100, "OUID"));
    }

    @Test
    public void theUsersToggleOffWithholdsTheOuid() throws Exception {
        Settings.System.putInt(mContext.getContentResolver(), "oneplus_openid_toggle", 0); // the user turned it off
        IOpOpenIdManager openid = boot();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        whitelist("1");
        assertEquals("", openid.getOpenId("com.shop", 10100, "OUID"));
    }

    @Test
    public void onlyTheSystemMayAsk() throws Exception {
        IOpOpenIdManager openid = boot();
        ShadowBinder.setCallingUid(10123);
        try {
            openid.getOpenId("com.shop", 10100, "OUID");
            fail();
        } catch (SecurityException expected) {
        }
        assertTrue(new OpOpenIdManagerService(mContext).isOpenIdProvider("com.heytap.openid")
                || !new OpOpenIdManagerService(mContext).isOpenIdProvider("com.shop"));
    }
}
