/*
 * Checks three OEM package helpers. The GMS switch sets the enabled state of the installed Google
 * packages for a given user and does nothing without a user. The instant-app and ads helpers give
 * fixed start modes for their own packages and other values for the rest. The compatibility helper
 * reads a JSON file of typed lists from the device root and answers by type and component.
 */
package com.android.server.pm;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.android.server.OpAppSwitchManagerServiceHelper;
import com.android.server.OpInstantAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 73 (ads package policy), 74 (instant app start mode), 94 (China GMS switch) and the compatibility lists. */
@RunWith(RobolectricTestRunner.class)
public class OpPackageHelpersTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty device root, which the compatibility test then fills with
        // its own config file.
        freshRoot();
    }

    @Test
    public void chinaGmsSwitchSetsTheFourGooglePackages() {
        PackageManager pm = mContext.getPackageManager();
        // Only these two packages are installed in the Robolectric package manager, so they are
        // the only ones whose state can be read back.
        for (String pkg : new String[] {"com.google.android.gms", "com.google.android.gsf"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(pm).installPackage(info);
        }
        OpPackageManagerHelper helper = new OpPackageManagerHelper();
        // Disabling for user 0 must reach both installed packages, not just the first.
        helper.setGMSEnabledSetting(UserHandle.of(0), PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("com.google.android.gms"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("com.google.android.gsf"));
        // Enabling with a null user must leave the earlier disabled state as it was, which the
        // next assertion checks.
        helper.setGMSEnabledSetting(null, PackageManager.COMPONENT_ENABLED_STATE_ENABLED); // no user: nothing
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("com.google.android.gms"));
        // The GMS state flag reads back the value just set.
        helper.setGMSState(true);
        assertTrue(helper.getGMSState());
    }

    @Test
    public void startModesOfTheInstantAndAdsPackages() {
        OpInstantAppHelper instant = new OpInstantAppHelper();
        instant.init(mContext);
        // Only the instant service package gets start mode 0; any other package gets -1.
        assertEquals(0, instant.getAppStartModeLocked("com.ixlalor.instant.local.service"));
        assertEquals(-1, instant.getAppStartModeLocked("com.other"));
        OpAppSwitchManagerServiceHelper ads = new OpAppSwitchManagerServiceHelper();
        assertEquals(0, ads.getAppStartModeLocked("com.opos.ads"));
        assertEquals(7533967, ads.getAppStartModeLocked(null));
        // A package other than the ads one gets false even for a permission such as INTERNET.
        assertFalse(ads.getOposAdsSettings("com.other", "android.permission.INTERNET"));
        assertFalse(ads.getOposAdsSettings("com.opos.ads", "android.permission.CAMERA")); // not a listed permission
    }

    @Test
    public void compatibilityListsByType() throws Exception {
        // The file is a JSON array of objects whose name is the list type as a string and whose
        // value holds flattened component names, so this creates list 209 with one entry.
        deviceFile("/system_ext/etc/op_compatibility_config.json",
                "[{\"name\":\"209\",\"value\":[\"com.share/.Activity\"]}]");
        OpCompatibilityHelper helper = new OpCompatibilityHelper();
        assertTrue(helper.isInConfigList(209, "com.share/.Activity"));
        assertFalse(helper.isInConfigList(209, "com.other/.Activity"));
        // The same component under type 1 is not found, so lookups are keyed by type as well as by
        // name.
        assertFalse(helper.isInConfigList(1, "com.share/.Activity"));
        // With no testing marker in the fresh root the helper reports no special testing.
        assertFalse(new OpPackageManagerHelper().isInSpecialTesting());
    }
}
