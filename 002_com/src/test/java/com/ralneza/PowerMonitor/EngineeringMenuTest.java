package com.ralneza.PowerMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ralneza.PowerMonitor.service.aidl.PowerLogSavingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineeringMenuTest {

    @Test
    public void secretCodeOpensTheMenuWithItsTabsAndSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStartTest.installLoggingControl();
        // Robolectric registers the manifest's receivers by their actions only (no data filter),
        // so the dialer's secret code comes without its android_secret_code://797 data here.
        app.sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(PwlEngTabActivity.class.getName(), menu.getComponent().getClassName());

        // the log saving service that the settings bind to, and the settings tab's activity,
        // which the tab host embeds, come up with the menu
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PowerLogSavingService.class),
                Robolectric.buildService(PowerLogSavingService.class).create().get().onBind(new Intent()));
        PwlEngTabSettings settings = Robolectric.buildActivity(PwlEngTabSettings.class).setup().get();
        assertNotNull(settings.findPreference("upload_to_server"));
        assertNotNull(settings.findPreference("copy_to_sdcard"));
        PwlEngTabActivity tabs = Robolectric.buildActivity(PwlEngTabActivity.class, menu).setup().get();
        assertEquals("SETTINGS", tabs.getTabHost().getCurrentTabTag());
        assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag("INFO"));
    }
}
