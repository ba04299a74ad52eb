package com.ixlalor.android.server.heytapbusiness;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.ServiceManager;
import android.os.ParcelFileDescriptor;

import com.ixlalor.android.heytapbusiness.appinfocustomization.AppInfoCustomization;
import com.ixlalor.android.server.heytapbusiness.fastapp.login.LoginBuiness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Jobs 29 and 30: the "heytapbusiness" binder's fast-app businesses and the app-info customisation config. */
@RunWith(RobolectricTestRunner.class)
public class OpHeytapBusinessTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        set(OpSystemConfig.class, "sInstance", null);
    }

    @Test
    public void appInfoCustomizationsOfTheDeviceLocale() throws Exception {
        deviceFile("/system_ext/etc/oneplus-config/apps.xml", "<oneplus-config>"
                + "<locale name=\"china\"><app-info-customization package=\"com.shop\">"
                + "<label name=\"shop_label\"/><icon name=\"shop_icon\"/></app-info-customization></locale>"
                + "<locale name=\"global\"><app-info-customization package=\"com.global\"/></locale>"
                + "</oneplus-config>");
        deviceFile("/product/etc/oneplus-config/more.xml", "<oneplus-config><locale name=\"china\">"
                + "<app-info-customization/></locale></oneplus-config>"); // no package: dropped
        List<AppInfoCustomization> apps = OpSystemConfig.getInstance(0, "default").getAppInfoCustomizations();
        assertEquals(1, apps.size()); // a China device: the china list
        assertEquals("com.shop", apps.get(0).packageName);
        assertEquals("shop_label", apps.get(0).labelResName);
        assertEquals("shop_icon", apps.get(0).iconResName);
    }

    @Test
    public void binderIsPublishedAndBusinessesAnswer() {
        OpHeytapBusinessManagerService service = new OpHeytapBusinessManagerService(mContext);
        service.onStart();
        assertNotNull(ServiceManager.getService("heytapbusiness"));
        LoginBuiness.getInstance().addSettings("com.caller", "com.fastapp.login", null, new String[0]);
        assertTrue(service.shouldRunLoginBusiness("com.caller"));
        assertEquals("com.fastapp.login", service.runLoginBusiness("com.caller"));
        LoginBuiness.getInstance().removeSettings("com.caller", "com.fastapp.login", null, new String[0]);
        assertFalse(service.shouldRunLoginBusiness("com.caller"));
        assertNull(service.runLoginBusiness("com.caller"));
    }

    /** Its dump prints the businesses' settings to the system and refuses an app without the DUMP permission. */
    @Test
    public void dumpAnswersTheSystemOnly() throws Exception {
        new OpHeytapBusinessManagerService(mContext).onStart();
        LoginBuiness.getInstance().addSettings("com.caller", "com.fastapp.login", null, new String[0]);
        assertTrue(dump().contains("com.fastapp.login"));
        ShadowBinder.setCallingUid(10150);
        String refused = dump();
        assertTrue(refused, refused.startsWith("Permission Denial"));
        LoginBuiness.getInstance().removeSettings("com.caller", "com.fastapp.login", null, new String[0]);
    }

    private static String dump() throws Exception {
        File out = File.createTempFile("dump", ".txt");
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            ServiceManager.getService("heytapbusiness").dump(fd.getFileDescriptor(), new String[] {"login"});
        }
        return Files.readString(out.toPath());
    }
}
